/*
 * Stream event callbacks: a CCStream added or removed, a per-user error message, or a server
 * disconnect.
 */
package com.bokecc.sskt.base.callback;

import com.bokecc.sskt.base.bean.CCStream;

/**
 * 
 * SDK流事件回调
 *
 */
public interface OnBarLeyClientObserver {

	void onStreamAdded(CCStream stream);
	
	void onStreamRemoved(CCStream stream);

	void onStreamError(String userId, String errorMsg);

	void onServerDisconnected();

}
