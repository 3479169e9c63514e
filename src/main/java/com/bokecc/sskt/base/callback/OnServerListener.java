/*
 * Connection-state callbacks; only onDisconnect carries an int code.
 */
package com.bokecc.sskt.base.callback;

public interface OnServerListener {

	void onDisconnect(int code);

	void onConnect();

	void onReconnecting();

	void onReconnect();
	
}
