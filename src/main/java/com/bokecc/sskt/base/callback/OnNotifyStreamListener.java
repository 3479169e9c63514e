/*
 * Callbacks announcing a remote stream as subscribable, removed or failed, without error details.
 */
package com.bokecc.sskt.base.callback;

import com.bokecc.sskt.base.bean.SubscribeRemoteStream;

public interface OnNotifyStreamListener {

	void onStreamAllowSub(SubscribeRemoteStream stream);

	void onStreamRemoved(SubscribeRemoteStream stream);
	
	void onStreamError();
}
