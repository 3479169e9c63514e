/*
 * Steers audio routing and call handling for a session: it sets the speaker, Bluetooth SCO and
 * wired headset routes in response to system broadcasts, and pauses the sub-stream audio of
 * CCAtlasClient during phone calls. initial must run first because it supplies the AudioManager
 * every handler uses. onReceive dispatches by action to Bluetooth setup, the noisy-output reset
 * and headset handling, and it hooks the phone state listener, which resumes the sub-stream audio
 * after a call. speakerAllowed is shared between these paths and decides whether the speaker comes
 * back on when a call ends.
 */
package com.bokecc.sskt.base.util;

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

import com.bokecc.sskt.base.CCAtlasClient;

public class MyBroadcastReceiver extends BroadcastReceiver {
    private static MyBroadcastReceiver instance = null;
    private AudioManager audioManager;

    private MyBroadcastReceiver() {
    }

    /**
     * Double-checked creation under the class lock, so one receiver serves all callers.
     */
    public static MyBroadcastReceiver getInstance() {
        if (null == instance) {
            synchronized (MyBroadcastReceiver.class) {
                if (null == instance) {
                    instance = new MyBroadcastReceiver();
                }
            }
        }
        return instance;
    }

    /**
     * Starts in normal mode, then turns the speaker off for the listed device models and on for
     * the rest; a model matches when it is a substring of a listed name, since contains is called
     * on the literal.
     */
    public void initial(Context context, AudioManager audioManager) {
        this.audioManager = audioManager;
        mContext = context;

        //初始化为非通话模式
        audioManager.setMode(AudioManager.MODE_NORMAL);

        // 部分机型设置为非扬声器
        if ("vivo Xplay5".contains(Build.MODEL)
                || "vivo play5".contains(Build.MODEL)
                || "OPPO R9s".contains(Build.MODEL)
                || "CPN-AL00".contains(Build.MODEL)
                || "CPN-W09".contains(Build.MODEL)) {
            audioManager.setSpeakerphoneOn(false);
        } else {
            //设置扬声器打开
            audioManager.setSpeakerphoneOn(true);
        }
    }

    public void unMyBroadcastReceiver() {
    }

    private Context mContext;
    private final static String ACTION_HEADSET_PLUG = "android.intent.action.HEADSET_PLUG";
    /**
     * Cleared while a wired headset is plugged in or SCO is connected, and set again on unplug or
     * route reset; it is read when a call ends.
     */
    private boolean speakerAllowed = true;
    /**
     * True once a call has paused the sub-stream audio, so only that case resumes it when the call
     * goes idle.
     */
    private boolean subStreamPaused = false;
    /**
     * The SCO receiver registered by the last ACL connection. The next connection unregisters it
     * before registering its own.
     */
    private BroadcastReceiver scoReceiver;
    /**
     * Retries are posted to the main looper, whichever thread delivered the broadcast.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onReceive(Context context, Intent intent) {
        String actionStr = intent.getAction();
        // Every action except an outgoing call registers the phone state listener again, including
        // Bluetooth and headset broadcasts; the outgoing number is read and discarded.
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            // 去电
            intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        } else {
            // 来电
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }

        //监听是否连接蓝牙，连接后连接到audiomanager
        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(actionStr)) {
            // A new inner receiver replaces the previous one per ACL connection. It unregisters
            // itself once SCO reports connected. On any other state it calls startBluetoothSco
            // again 1 s later, without blocking the delivering thread, and the next state update
            // re-enters here.
            try {
                // Swallows the failure when no earlier receiver exists or it has already
                // unregistered itself on connect.
                context.unregisterReceiver(scoReceiver);
            } catch (Exception e) {
            }
            BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int audioState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                    if (AudioManager.SCO_AUDIO_STATE_CONNECTED == audioState) {
                        audioManager.setBluetoothScoOn(true);
                        // Stops the speaker from being restored when a call ends while Bluetooth
                        // carries the audio.
                        speakerAllowed = false;
                        context.unregisterReceiver(this);
                        Log.d("ww", "连接sco成功");
                    } else {
                        // 未连接成功时稍后重试
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    audioManager.startBluetoothSco();
                                } catch (Exception e) {
                                }
                            }
                        }, 1000);
                    }
                }
            };
            scoReceiver = broadcastReceiver;
            context.registerReceiver(broadcastReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));//连接蓝牙
            try {
                audioManager.startBluetoothSco();
            } catch (Exception e) {
            }
        }
        //音频输出断开的处理
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(actionStr)) {
            // Runs when output is about to become noisy, for example when a headset or Bluetooth
            // route drops.
            resetAudioRoute();
        }

        //监听是否连接有线耳机
        if (intent.getAction().equals(ACTION_HEADSET_PLUG)) {
            // The extra defaults to 0, so a broadcast without it is treated as an unplug; values
            // other than 0 and 1 are ignored.
            int state = intent.getIntExtra("state", 0);
            // On unplug the model list from initial applies, plus one name compared exactly with
            // equals.
            if (state == 0) {
                // 断开了耳机连接, 部分机型设置为非扬声器
                if ("MI 5".equals(Build.MODEL)
                        || "vivo Xplay5".contains(Build.MODEL)
                        || "vivo play5".contains(Build.MODEL)
                        || "OPPO R9s".contains(Build.MODEL)
                        || "CPN-AL00".contains(Build.MODEL)
                        || "CPN-W09".contains(Build.MODEL)) {
                    audioManager.setSpeakerphoneOn(false);
                } else {
                    audioManager.setSpeakerphoneOn(true);
                }
                speakerAllowed = true;
            } else if (state == 1) {
                speakerAllowed = false;
                //有线耳机接入时关闭扬声器
                audioManager.setSpeakerphoneOn(false);
            }
        }
    }

    //重置声音的时候，用于更改通讯模式，关闭蓝牙,有线耳机,扬声器播放
    private void resetAudioRoute() {
        //初始化为非通话模式
        audioManager.setMode(AudioManager.MODE_NORMAL);

        //关闭蓝牙接口
        audioManager.stopBluetoothSco();
        // SCO is stopped and marked off, then the wired flag is cleared, so the speaker choice
        // below decides the route, and speakerAllowed returns to true.
        audioManager.setBluetoothScoOn(false);

        audioManager.setWiredHeadsetOn(false);

        // 部分机型设置为非扬声器
        if ("MI 5".equals(Build.MODEL)
                || "vivo Xplay5".contains(Build.MODEL)
                || "vivo play5".contains(Build.MODEL)
                || "OPPO R9s".contains(Build.MODEL)
                || "CPN-AL00".contains(Build.MODEL)
                || "CPN-W09".contains(Build.MODEL)) {
            audioManager.setSpeakerphoneOn(false);
        } else {
            audioManager.setSpeakerphoneOn(true);
        }
        speakerAllowed = true;
    }

    /**
     * Registered anew by each qualifying broadcast: ringing and off-hook both pause sub-stream
     * audio and turn the speaker off, and idle undoes only what was paused.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                // 通话结束
                case TelephonyManager.CALL_STATE_IDLE:
                    // The flag keeps an idle report that had no call before it from switching
                    // sub-stream audio on.
                    if (subStreamPaused) {
                        CCAtlasClient.getInstance().setSubStreamAudio(true);
                        subStreamPaused = false;
                    }
                    // Left off while a headset or SCO route holds the audio.
                    if (speakerAllowed) {
                        // 部分机型设置为非扬声器
                        if ("MI 5".equals(Build.MODEL)
                                || "vivo Xplay5".contains(Build.MODEL)
                                || "vivo play5".contains(Build.MODEL)
                                || "OPPO R9s".contains(Build.MODEL)
                                || "CPN-AL00".contains(Build.MODEL)
                                || "CPN-W09".contains(Build.MODEL)) {
                            audioManager.setSpeakerphoneOn(false);
                        } else {
                            //设置扬声器打开
                            audioManager.setSpeakerphoneOn(true);
                        }
                    }

                    break;
                // 通话中
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    CCAtlasClient.getInstance().setSubStreamAudio(false);
                    audioManager.setSpeakerphoneOn(false);
                    subStreamPaused = true;
                    break;
                // 来电响铃
                case TelephonyManager.CALL_STATE_RINGING:
                    CCAtlasClient.getInstance().setSubStreamAudio(false);
                    audioManager.setSpeakerphoneOn(false);
                    subStreamPaused = true;
                    break;
            }
        }
    };
}
