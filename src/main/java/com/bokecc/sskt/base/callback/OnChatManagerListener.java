/*
 * Chat callbacks for text, images, and muting one user or everyone.
 */
package com.bokecc.sskt.base.callback;

public interface OnChatManagerListener {
	void onChatMessage(String value);
	
	void onChatImage(String url);
	
	void onGagOne(String targetId, boolean state);
	
	void onGag(boolean state);
}
