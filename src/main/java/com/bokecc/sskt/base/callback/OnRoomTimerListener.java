/*
 * Timer callbacks reporting current and total time as longs, plus stop.
 */
package com.bokecc.sskt.base.callback;

public interface OnRoomTimerListener {

	void onTimer(long time, long totalTime);

	void onStop();
	
}
