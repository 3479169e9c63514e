/*
 * Drives MyBroadcastReceiver with headset-plug intents and phone call states, then checks the
 * speakerphone and the audio of a subscribed remote stream. The last two tests hand an initialized
 * receiver to helpers of the same-named test class in com.bokecc.sskt.base.
 */
package com.bokecc.sskt.base.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
    public void wiredHeadsetKeepsTheSpeakerOffWhileACallPausesSubscribedAudio() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ClassRoom.startSdk();
        // A one-element array lets the stream made by ClassRoom.remoteStream report its audio
        // state back to the test. The finally block takes that stream out of the client's shared
        // list again.
        final boolean[] audio = {true};
        CCStream remote = ClassRoom.remoteStream(audio);
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        MyBroadcastReceiver receiver = MyBroadcastReceiver.getInstance();
        // initial hands the receiver the AudioManager whose speakerphone state the assertions
        // read, so it comes before the first onReceive.
        receiver.initial(app, am);
        try {
            // The sequence runs: plug in (state 1) turns the speaker off; going off-hook pauses
            // the audio; going idle brings the audio back with the speaker still off; unplugging
            // (state 0) turns the speaker on.
            receiver.onReceive(app, new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
            assertFalse(am.isSpeakerphoneOn());
            tm.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
            assertFalse(audio[0]);
            tm.setCallState(TelephonyManager.CALL_STATE_IDLE);
            assertTrue(audio[0]);
            assertFalse(am.isSpeakerphoneOn()); // the headset keeps the speaker off
            receiver.onReceive(app, new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
            assertTrue(am.isSpeakerphoneOn());
        } finally {
            CCAtlasClient.getInstance().mAllRemoteStreams.remove(remote);
        }
    }

    @Test
    public void scoNotYetConnectedDoesNotBlockTheMainThread() {
        com.bokecc.sskt.base.MyBroadcastReceiverTest.assertScoUpdateDoesNotBlock(initialized());
    }

    @Test
    public void aclConnectedTwiceLeavesOneScoReceiver() {
        com.bokecc.sskt.base.MyBroadcastReceiverTest.assertOneScoReceiverAfterTwoConnections(initialized());
    }

    /**
     * Uses the same initialization as the first test, shared by the two delegating tests.
     */
    private static MyBroadcastReceiver initialized() {
        Application app = RuntimeEnvironment.getApplication();
        MyBroadcastReceiver receiver = MyBroadcastReceiver.getInstance();
        receiver.initial(app, (AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        return receiver;
    }
}
