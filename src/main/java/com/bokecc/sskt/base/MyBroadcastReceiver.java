/*
 * Keeps Android audio routing and call handling in step for the session through one shared
 * receiver instance. initial must run first, because every handler uses the AudioManager it
 * stores. onReceive listens for phone-state changes on outgoing calls and other broadcasts. It
 * starts Bluetooth SCO with retries when a Bluetooth device connects, and switches between speaker
 * and earpiece on headset plug and noisy-audio broadcasts. During a call the phone-state listener
 * mutes subscribed streams through CCAtlasClient and restores them when the line goes idle.
 * autoSpeaker records whether routing is left to the per-model default, and subStreamMuted records
 * whether this class muted the streams.
 */
package com.bokecc.sskt.base;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class MyBroadcastReceiver extends BroadcastReceiver {
    private static MyBroadcastReceiver instance = null;
    private AudioManager audioManager;
    /**
     * True while no headset or Bluetooth SCO owns the route, so an idle phone state may restore
     * the per-model speaker setting.
     */
    private boolean autoSpeaker = true;
    /**
     * Set only when a call mutes subscribed audio, so the idle callback restores audio only after
     * this class muted it.
     */
    private boolean subStreamMuted = false;
    private Context mContext;
    /**
     * The SCO receiver registered by the last ACL connection. The next connection unregisters it
     * before registering its own.
     */
    private BroadcastReceiver scoReceiver;
    /**
     * Main-looper handler, so SCO retries run on the main thread a second later.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MyBroadcastReceiver() {
    }

    /**
     * Double-checked creation of the single receiver; the constructor is private.
     */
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

    public void initial(Context context, AudioManager mAudioManager) {
        this.audioManager = mAudioManager;
        this.mContext = context;
        audioManager.setMode(AudioManager.MODE_NORMAL);
        // 根据机型设置自动切换(目前检测下来需要处理的机型)
        if ("vivo Xplay5".contains(android.os.Build.MODEL)
                || "vivo play5".contains(android.os.Build.MODEL)
                || "OPPO R9s".contains(android.os.Build.MODEL)
                || "CPN-AL00".contains(android.os.Build.MODEL)
                || "CPN-W09".contains(android.os.Build.MODEL)) {
            audioManager.setSpeakerphoneOn(false);// true-扬声器 false-听筒
        } else {
            audioManager.setSpeakerphoneOn(true);// true-扬声器 false-听筒
        }
    }

    public void unMyBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every action other than an outgoing call, including Bluetooth and headset broadcasts,
        // registers the same phone-state listener again.
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {//如果是去电
            String phoneNumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
        } else {//查了下android文档，貌似没有专门用于接收来电的action,所以，非去电即来电.
            TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            if (tm != null)
                tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            // 首先打开连接
            try {
                // Drops the receiver left by an earlier connection; any exception, for instance
                // when it was never registered or has already removed itself, is ignored.
                context.unregisterReceiver(scoReceiver);
            } catch (Exception e) {
            }
            context.registerReceiver(scoReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    // -1 is the default when the extra is missing, which counts as not connected
                    // and so triggers a retry.
                    int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                    // Once connected, audio goes over Bluetooth, automatic speaker switching
                    // stops, and this receiver removes itself so no more retries are scheduled.
                    if (AudioManager.SCO_AUDIO_STATE_CONNECTED == state) {
                        audioManager.setBluetoothScoOn(true);// 打开SCO
                        autoSpeaker = false;
                        context.unregisterReceiver(this);  //这里一定要显式取消注册，否则小米式的系统会内存泄漏
                        Log.d("ww", "连接sco成功");
                    } else {// 等待一秒后再尝试启动SCO
                        // Posted, so the receiving thread is not blocked while it waits.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    audioManager.startBluetoothSco();//这里可能会抛异常，因为如果当前时间拨打电话，蓝牙也会断开，但是这是系统机制不受控
                                } catch (Exception e) {
                                }
                            }
                        }, 1000);
                    }
                }
            }, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
            try {
                // First attempt; after this, each non-connected SCO state update schedules another
                // attempt a second later.
                audioManager.startBluetoothSco();//这里可能会抛异常，因为如果当前时间拨打电话，蓝牙也会断开，但是这是系统机制不受控
            } catch (Exception e) {
            }
        }
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {  //非正常情况蓝牙自动断开会走这里，这里需求还原到扬声器播放模式
            resetAudioRoute();
        }
        if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) { //1插入只有话筒模式，0拔出只有扬声模式
            // A missing state extra reads as 0 and is handled as an unplug; values other than 0
            // and 1 are ignored.
            int state = intent.getIntExtra("state", 0);
            if (state == 0) {
                if ("MI 5".equals(Build.MODEL)
                        || "vivo Xplay5".contains(android.os.Build.MODEL)
                        || "vivo play5".contains(android.os.Build.MODEL)
                        || "OPPO R9s".contains(android.os.Build.MODEL)
                        || "CPN-AL00".contains(android.os.Build.MODEL)
                        || "CPN-W09".contains(android.os.Build.MODEL)) {
                    audioManager.setSpeakerphoneOn(false);// true-扬声器 false-听筒
                } else {
                    audioManager.setSpeakerphoneOn(true);// true-扬声器 false-听筒
                }
                autoSpeaker = true;
            } else if (state == 1) {
                // With a wired headset in, the speakerphone is turned off and automatic switching
                // stops until the next unplug.
                autoSpeaker = false;
                audioManager.setSpeakerphoneOn(false);// true-扬声器 false-听筒
            }
        }
    }

    /**
     * Undoes Bluetooth and headset routing, then picks speaker or earpiece by device model and
     * turns automatic switching back on.
     */
    private void resetAudioRoute() {  //非正常情况监听蓝牙自动断开的 广播做音频还原的方法
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);
        audioManager.setWiredHeadsetOn(false);
        if ("MI 5".equals(Build.MODEL)
                || "vivo Xplay5".contains(android.os.Build.MODEL)
                || "vivo play5".contains(android.os.Build.MODEL)
                || "OPPO R9s".contains(android.os.Build.MODEL)
                || "CPN-AL00".contains(android.os.Build.MODEL)
                || "CPN-W09".contains(android.os.Build.MODEL)) {
            audioManager.setSpeakerphoneOn(false);// true-扬声器 false-听筒
        } else {
            audioManager.setSpeakerphoneOn(true);// true-扬声器 false-听筒
        }
        autoSpeaker = true;
    }

    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE://空闲
                    // Restores subscribed audio only if a call muted it, so an idle report with no
                    // earlier call leaves subscribed audio as it is.
                    if (subStreamMuted) {// 通话结束后恢复订阅流的声音
                        CCAtlasClient.getInstance().setSubStreamAudio(true);
                        subStreamMuted = false;
                    }
                    if (autoSpeaker) {// 根据机型设置自动切换
                        if ("MI 5".equals(Build.MODEL)
                                || "vivo Xplay5".contains(android.os.Build.MODEL)
                                || "vivo play5".contains(android.os.Build.MODEL)
                                || "OPPO R9s".contains(android.os.Build.MODEL)
                                || "CPN-AL00".contains(android.os.Build.MODEL)
                                || "CPN-W09".contains(android.os.Build.MODEL)) {
                            audioManager.setSpeakerphoneOn(false);// true-扬声器 false-听筒
                        } else {
                            audioManager.setSpeakerphoneOn(true);// true-扬声器 false-听筒
                        }
                    }
                    break;
                // Off-hook and ringing are handled the same way: mute subscribed streams, route to
                // the earpiece and remember to restore later.
                case TelephonyManager.CALL_STATE_OFFHOOK://通话中
                    CCAtlasClient.getInstance().setSubStreamAudio(false);
                    audioManager.setSpeakerphoneOn(false);// true-扬声器 false-听筒
                    subStreamMuted = true;
                    break;
                case TelephonyManager.CALL_STATE_RINGING://响铃(来电)
                    CCAtlasClient.getInstance().setSubStreamAudio(false);
                    audioManager.setSpeakerphoneOn(false);// true-扬声器 false-听筒
                    subStreamMuted = true;
                    break;
            }
        }
    };
}
