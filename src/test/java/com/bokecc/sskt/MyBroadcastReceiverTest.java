/*
 * Drives the singleton MyBroadcastReceiver with Robolectric broadcasts and a shadowed telephony
 * call state, then reads the AudioManager's mode, speakerphone and SCO flags. The first test pairs
 * a Bluetooth headset with an incoming call and checks that a remote stream's audio goes off
 * during the call and comes back after it. The second checks that an outgoing call or an SCO drop
 * keeps the speaker off while a wired headset is plugged in. Each test binds the receiver with
 * initial and undoes its own changes in finally.
 */
package com.bokecc.sskt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.ClassRoom;
import com.bokecc.sskt.base.bean.CCStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class MyBroadcastReceiverTest {

    @Test
    public void bluetoothHeadsetHoldsTheRouteAndACallPausesSubscribedAudio() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resets the SDK with this test's Application so that CCAtlasClient.getInstance, which
        // remoteStream uses, works here.
        ClassRoom.startSdk();
        final boolean[] audio = {true};
        // The stream's enableAudio and disableAudio flip audio[0], so the assertions can see what
        // the receiver did to subscribed audio.
        CCStream remote = ClassRoom.remoteStream(audio);
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        MyBroadcastReceiver receiver = MyBroadcastReceiver.getInstance();
        // initial hands over the AudioManager that the receiver changes; the assertions read that
        // same manager.
        receiver.initial(am);
        try {
            receiver.onReceive(app, new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                    .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
            assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());
            assertTrue(am.isBluetoothScoOn());
            // Only the shadow's call state changes here, with no broadcast, yet the assertions
            // expect the receiver to react. Ringing must switch the stream's audio off and leave
            // the speaker off.
            tm.setCallState(TelephonyManager.CALL_STATE_RINGING);
            assertFalse(audio[0]);
            assertFalse(am.isSpeakerphoneOn());
            tm.setCallState(TelephonyManager.CALL_STATE_IDLE);
            assertTrue(audio[0]);
            assertFalse(am.isSpeakerphoneOn()); // the Bluetooth route keeps the speaker off
            // Unplugging (state 0) must bring back normal mode with the speaker on, even though
            // Bluetooth was connected earlier.
            receiver.onReceive(app, new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
            assertEquals(AudioManager.MODE_NORMAL, am.getMode());
            assertTrue(am.isSpeakerphoneOn());
        } finally {
            // remoteStream added to the shared client list, so the stream is taken out again to
            // keep it from the next test.
            CCAtlasClient.getInstance().mAllRemoteStreams.remove(remote);
        }
    }

    @Test
    public void anOutgoingCallOrScoDropKeepsTheSpeakerOffWhileAHeadsetIsIn() {
        Application app = RuntimeEnvironment.getApplication();
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        MyBroadcastReceiver receiver = MyBroadcastReceiver.getInstance();
        receiver.initial(am);
        // Plugged (state 1) is sent before the try so that the finally block's state 0 always
        // undoes it for later tests that share the receiver.
        receiver.onReceive(app, new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        try {
            receiver.onReceive(app, new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
            assertFalse(am.isSpeakerphoneOn());
            // Even after SCO reports disconnected, the speaker must stay off while the wired
            // headset is still in.
            receiver.onReceive(app, new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                    .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED));
            assertFalse(am.isSpeakerphoneOn());
        } finally {
            receiver.onReceive(app, new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        }
    }
}
