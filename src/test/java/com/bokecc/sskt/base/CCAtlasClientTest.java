package com.bokecc.sskt.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bokecc.sskt.base.bean.CCSharePBaseUtil;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CCAtlasClientTest {

    /**
     * Resets the SDK with this test's Application before handing out its client.
     */
    private static CCAtlasClient client() throws Exception {
        ClassRoom.startSdk();
        return CCAtlasClient.getInstance();
    }

    @Test
    public void getInstanceBuildsOneClientWiredToItsServices() throws Exception {
        CCAtlasClient client = client();
        assertSame(client, CCAtlasClient.getInstance());
        // a request through the API client fails (nothing listens there) back on the main thread
        CCSharePBaseUtil.getInstance().put("severUrl", "http://127.0.0.1:9/");
        client.setServiceDomain();
        final int[] code = {0};
        client.getRoomMsg("room", new CCAtlasCallBack<String>() {
            public void onSuccess(String msg) { code[0] = -1; }
            public void onFailure(int errCode, String errMsg) { code[0] = errCode; }
        });
        // Polls at most 100 × 50 ms = 5 s, idling the main looper each round so the failure
        // callback posted there can run. code stays 0 until a callback fires.
        for (int i = 0; i < 100 && code[0] == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(260, code[0]);
    }

    @Test
    public void preferencesStoreReadAndClear() throws Exception {
        CCAtlasClient client = client();
        client.put("name", "v");
        client.putBoolean("flag", false);
        assertEquals("v", client.getString("name"));
        assertFalse(client.getBoolean("flag"));
        // An absent key reads true through the one-argument getBoolean, and false when false is
        // the given default.
        assertTrue(client.getBoolean("absent"));
        assertFalse(client.getBoolean("absent", false));
        // After deleteContent the string reads empty and the flag reads its true default again, so
        // both keys are gone.
        client.deleteContent(RuntimeEnvironment.getApplication());
        assertEquals("", client.getString("name"));
        assertTrue(client.getBoolean("flag"));
    }
}
