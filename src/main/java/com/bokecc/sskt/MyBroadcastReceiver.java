/*
 * Routes call audio between the speakerphone, a wired headset and Bluetooth SCO in response to
 * system broadcasts, and pauses sub-stream audio during phone calls. One shared instance is
 * obtained through getInstance. initial must supply the AudioManager before any broadcast arrives,
 * because onReceive and resetAudioRoute dereference it without a check. The resumeSpeaker flag
 * links the broadcast branches to the call-state listener. Headset and SCO connections clear it,
 * while unplugging or a noisy event sets it again, so that the end of a call only switches the
 * speaker back on when no headset holds the route.
 */
package com.bokecc.sskt;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * 蓝牙广播接收器
 */
public class MyBroadcastReceiver extends BroadcastReceiver {
	
	/**
	 * Created lazily with double-checked locking, so every registration shares one audio state.
	 */
	private static MyBroadcastReceiver instance = null;
	private AudioManager audioManager;
	
	private MyBroadcastReceiver() { }
	
	public static MyBroadcastReceiver getInstance() {
		if (instance == null) {
			synchronized (MyBroadcastReceiver.class) {
				if (instance == null) {
					instance = new MyBroadcastReceiver();
				}
			}
		}
		return instance;
	}
	
	public void initial(AudioManager audioManager) {
		this.audioManager = audioManager;
	}
	
	/**
	 * True means the speaker route is restorable. False means a wired or Bluetooth headset owns
	 * the route, and both the speaker reset in onReceive and the restore in the call listener skip
	 * it.
	 */
	private boolean resumeSpeaker = true;
	/**
	 * Records that a ringing or off-hook state muted the sub-stream, so that idle re-enables it
	 * only once.
	 */
	private boolean subStreamPaused = false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Every broadcast first forces communication mode and, while no headset holds the route,
		// resets the speakerphone. The action branches below then override this.
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		if (!resumeSpeaker) {
			// A headset holds the route, so the speakerphone stays as it is.
		} else if ("MI 5".equals(android.os.Build.MODEL) 
				|| "vivo X9".contains(android.os.Build.MODEL) 
				|| "vivo Xplay5".contains(android.os.Build.MODEL) 
				|| "vivo play5".contains(android.os.Build.MODEL) 
				|| "OPPO R9s".contains(android.os.Build.MODEL)
				|| "CPN-AL00".contains(android.os.Build.MODEL)// HUAWEI V8
				|| "CPN-W09".contains(android.os.Build.MODEL)) {
			// The listed device models get the speakerphone turned off here, while all other
			// models get it turned on.
			audioManager.setSpeakerphoneOn(false);
		} else {
			audioManager.setSpeakerphoneOn(true);
		}
		
		// The phone number read on an outgoing call is discarded. Every other action, including
		// the audio route actions below, registers the call-state listener again.
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {//去电
			intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		} else {//来电
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if(tm != null) {
				tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			}
		}
		
		if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
			// A missing extra reads as -1. Only the connected state acts, and every other SCO
			// state leaves the route unchanged.
			int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1); 
			switch(state ) {
		        case AudioManager.SCO_AUDIO_STATE_CONNECTED:
		        	audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		        	audioManager.setBluetoothScoOn(true); 
		    		audioManager.startBluetoothSco();
		    		// Marking the headset as owner stops later broadcasts and the end of a call
		    		// from forcing the speaker on.
		    		resumeSpeaker = false;
		        	break;
		    }
		}
		if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
			// Audio is about to leave a disconnected output, so every route is reset back to the
			// speaker path.
			resetAudioRoute();
		} else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
			// The disconnected and disconnecting states do nothing here. The route is reset only
			// by a later noisy or headset-unplug broadcast.
			if(intent.getExtras().getInt(BluetoothProfile.EXTRA_STATE) == BluetoothProfile.STATE_DISCONNECTED){//蓝牙耳机断开连接
			} else if (intent.getExtras().getInt(BluetoothProfile.EXTRA_STATE) == BluetoothProfile.STATE_CONNECTED) {//蓝牙耳机连接成功
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				audioManager.setBluetoothScoOn(true); 
				audioManager.startBluetoothSco();
				resumeSpeaker = false;
			} else if (intent.getExtras().getInt(BluetoothProfile.EXTRA_STATE) == BluetoothProfile.STATE_DISCONNECTING) {// 蓝牙耳机断开中
			} else if (intent.getExtras().getInt(BluetoothProfile.EXTRA_STATE) == BluetoothProfile.STATE_CONNECTING) {// 蓝牙耳机连接中
				// SCO is started while the connection is still being made, so audio can move to
				// the headset as soon as it links.
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				audioManager.setBluetoothScoOn(true); 
				audioManager.startBluetoothSco();
				resumeSpeaker = false;
			}   
		} else if(intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
			int state = intent.getIntExtra("state", 0); // 0为拔出，1为插入
			if (state == 0) {//耳机拔出
				// Unplugging leaves the normal mode in place until the next broadcast, whose first
				// step forces communication mode again.
				audioManager.setMode(AudioManager.MODE_NORMAL);
				if ("MI 5".equals(android.os.Build.MODEL)
						|| "vivo X9".contains(android.os.Build.MODEL) 
						|| "vivo Xplay5".contains(android.os.Build.MODEL) 
						|| "vivo play5".contains(android.os.Build.MODEL) 
						|| "OPPO R9s".contains(android.os.Build.MODEL)
						|| "CPN-AL00".contains(android.os.Build.MODEL)// HUAWEI V8
						|| "CPN-W09".contains(android.os.Build.MODEL)) {
					audioManager.setSpeakerphoneOn(false);
				} else {
					audioManager.setSpeakerphoneOn(true);
				}
				
				resumeSpeaker = true;//外放话筒恢复
			} else if(state == 1) {
				// A plug-in keeps communication mode and turns off the speaker, so audio goes to
				// the wired headset.
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				resumeSpeaker = false;//外放话筒暂停
				audioManager.setSpeakerphoneOn(false);
			}
		}
	}
	
	/**
	 * Tears down SCO and the wired-headset flag, then applies the same per-model speaker choice
	 * used elsewhere and marks the speaker route as restorable.
	 */
	private void resetAudioRoute() {
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		audioManager.stopBluetoothSco();
		audioManager.setBluetoothScoOn(false);
		audioManager.setWiredHeadsetOn(false);
		
		if ("MI 5".equals(android.os.Build.MODEL)
				|| "vivo X9".contains(android.os.Build.MODEL) 
				|| "vivo Xplay5".contains(android.os.Build.MODEL) 
				|| "vivo play5".contains(android.os.Build.MODEL) 
				|| "OPPO R9s".contains(android.os.Build.MODEL)
				|| "CPN-AL00".contains(android.os.Build.MODEL)// HUAWEI V8
				|| "CPN-W09".contains(android.os.Build.MODEL)) {
			audioManager.setSpeakerphoneOn(false);
		} else {
			audioManager.setSpeakerphoneOn(true);
		}
		
		resumeSpeaker = true;
	}
	
	/**
	 * For example, ringing and then off-hook each mute the sub-stream and set subStreamPaused.
	 * Idle then unmutes the sub-stream once, clears the flag, and turns the speaker back on only
	 * when resumeSpeaker is true.
	 */
	PhoneStateListener phoneStateListener = new PhoneStateListener(){
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Ringing and off-hook mute the sub-stream audio and the speaker. Idle restores each
            // only if its flag shows it was changed. CCAtlasClient.getInstance() must be
            // non-null whenever a call state arrives.
            switch(state){
                case TelephonyManager.CALL_STATE_IDLE:// 没有呼叫或呼叫结束
                	// 恢复通话前暂停的音频
                	if (subStreamPaused) {
                		com.bokecc.sskt.base.CCAtlasClient.getInstance().setSubStreamAudio(true);
                		subStreamPaused = false;
                	}
                	// 恢复外放
    				if (resumeSpeaker) {
    					// Uses the same per-model rule as the broadcast handler, so the speaker
    					// ends the call in the same state it would have after a reset.
    					if ("MI 5".equals(android.os.Build.MODEL)
    							||"vivo X9".contains(android.os.Build.MODEL) 
    							|| "vivo Xplay5".contains(android.os.Build.MODEL) 
    							|| "vivo play5".contains(android.os.Build.MODEL) 
    							|| "OPPO R9s".contains(android.os.Build.MODEL) 
    							|| "CPN-AL00".contains(android.os.Build.MODEL)// HUAWEI V8
    							|| "CPN-W09".contains(android.os.Build.MODEL)) 
    					{
    						audioManager.setSpeakerphoneOn(false);
    					} else {
    						audioManager.setSpeakerphoneOn(true);
    					}
    				}
                    break ;
                case TelephonyManager.CALL_STATE_OFFHOOK ://摘机（拨号或通话）
                	com.bokecc.sskt.base.CCAtlasClient.getInstance().setSubStreamAudio(false);
                	// 关闭外放
            		audioManager.setSpeakerphoneOn(false);
            		subStreamPaused = true;
                    break ;
                case TelephonyManager.CALL_STATE_RINGING ://  响铃 来电
                	com.bokecc.sskt.base.CCAtlasClient.getInstance().setSubStreamAudio(false);
                	// 关闭外放
            		audioManager.setSpeakerphoneOn(false);
            		subStreamPaused = true;
                    break;
            }
        }
    };
}
