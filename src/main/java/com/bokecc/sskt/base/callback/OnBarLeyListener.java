/*
 * Room event callbacks: per-user queue and hand-raise events, online count, room context, kick-out
 * with a reason, and a UserSettingResult change.
 */
package com.bokecc.sskt.base.callback;

import com.bokecc.sskt.base.bean.UserSettingResult;

/**
 * 
 * 房间事件回调
 *
 */
public interface OnBarLeyListener {

	void onQueueMai(String userId);
	
	void onHandup(String userId, boolean raiseHands);
	
	void onUpdate(int onlineCount);
	
	void onRoomContext(String context);
	
	void onKickOut(String reason);

	void onAllowKickOut();

	void switchSetting(UserSettingResult userSettingResult);
}
