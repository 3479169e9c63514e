/*
 * Runs the SDK's singleton Bluetooth and audio receiver under Robolectric. An ACL connection makes
 * it listen for SCO state updates, and a connected SCO turns the Bluetooth route on and removes
 * that listener. Becoming noisy then returns audio to the speaker. Two public helpers hold checks
 * shared with another receiver: an SCO update that is still connecting must not hold up the main
 * thread, and two ACL connections must leave one SCO listener. Each helper ends by sending a
 * connected update, which the first test shows unregisters that listener.
 */
package com.bokecc.sskt.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyBroadcastReceiverTest {

    @Test
    public void aclConnectionWaitsForScoThenNoiseResetsTheRoute() {
        Application app = RuntimeEnvironment.getApplication();
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        MyBroadcastReceiver receiver = MyBroadcastReceiver.getInstance();
        receiver.initial(app, am);
        // onReceive is called directly for the ACL event; the SCO update goes through
        // sendBroadcast so it reaches the receiver that the ACL event registered.
        receiver.onReceive(app, new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        Intent sco = new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED);
        app.sendBroadcast(sco);
        // Robolectric delivers broadcasts on the main looper, so the looper is idled before the
        // route is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(am.isBluetoothScoOn());
        assertFalse(shadowOf(app).hasReceiverForIntent(sco)); // unregistered once connected
        receiver.onReceive(app, new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertFalse(am.isBluetoothScoOn());
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
        assertTrue(am.isSpeakerphoneOn());
    }

    @Test
    public void scoNotYetConnectedDoesNotBlockTheMainThread() {
        assertScoUpdateDoesNotBlock(initialized());
    }

    @Test
    public void aclConnectedTwiceLeavesOneScoReceiver() {
        assertOneScoReceiverAfterTwoConnections(initialized());
    }

    /**
     * Initializes the shared singleton with the application's AudioManager and returns it as a
     * plain BroadcastReceiver for the shared helpers.
     */
    private static BroadcastReceiver initialized() {
        Application app = RuntimeEnvironment.getApplication();
        MyBroadcastReceiver receiver = MyBroadcastReceiver.getInstance();
        receiver.initial(app, (AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        return receiver;
    }

    /** Also used for the util package's receiver, which routes audio the same way. */
    public static void assertScoUpdateDoesNotBlock(BroadcastReceiver receiver) {
        Application app = RuntimeEnvironment.getApplication();
        receiver.onReceive(app, new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        long start = System.nanoTime();
        app.sendBroadcast(scoState(AudioManager.SCO_AUDIO_STATE_CONNECTING));
        shadowOf(Looper.getMainLooper()).idle();
        // A connecting update that blocked the main thread waiting for the connection would exceed
        // this one-second bound.
        assertTrue(System.nanoTime() - start < 1_000_000_000L);
        app.sendBroadcast(scoState(AudioManager.SCO_AUDIO_STATE_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void assertOneScoReceiverAfterTwoConnections(BroadcastReceiver receiver) {
        Application app = RuntimeEnvironment.getApplication();
        receiver.onReceive(app, new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        receiver.onReceive(app, new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        // Receivers are counted by the intent they match, a connected SCO update; the second ACL
        // event must not add another.
        assertEquals(1, shadowOf(app).getReceiversForIntent(scoState(AudioManager.SCO_AUDIO_STATE_CONNECTED)).size());
        app.sendBroadcast(scoState(AudioManager.SCO_AUDIO_STATE_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent scoState(int state) {
        return new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED).putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, state);
    }
}
