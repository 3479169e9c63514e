/*
 * Tests how ParseUtil reads server replies. getJsonObj passes only result "OK" and turns "FAIL"
 * into an ApiException carrying the server's message. The login parsers pass that message on.
 */
package com.bokecc.sskt.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.fail;

import com.bokecc.sskt.base.ClassRoom;
import com.bokecc.sskt.base.exception.ApiException;

import org.json.JSONException;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParseUtilTest {

    @Test
    public void okGivesTheReplyAndFailItsMessage() throws Exception {
        assertEquals("s1", ParseUtil.parseSessionid("{\"result\":\"OK\",\"data\":{\"sessionid\":\"s1\"}}"));
        assertFailMessage("bad password", "{\"result\":\"FAIL\",\"errorMsg\":\"bad password\"}");
        // Each FAIL reply carries its message under a single key: errorMsg, string or reason.
        assertFailMessage("no room", "{\"result\":\"FAIL\",\"string\":\"no room\"}");
        assertFailMessage("closed", "{\"result\":\"FAIL\",\"reason\":\"closed\"}");
        String bare = "{\"result\":\"FAIL\"}";
        // With none of those keys the message is the whole reply text, so the same string serves
        // as both the expected message and the reply.
        assertFailMessage(bare, bare);
    }

    @Test
    public void anyOtherResultIsUnknownAndNoResultIsBadJson() throws Exception {
        // Lower-case "ok" is not taken as OK and gives "unknown error", like any other unknown
        // result.
        assertFailMessage("unknown error", "{\"result\":\"ok\"}");
        try {
            // With no result key at all a JSONException is thrown, not an ApiException.
            ParseUtil.getJsonObj("{\"data\":{}}");
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void loginRepliesThatFailGiveTheServersMessage() throws Exception {
        ClassRoom.startSdk();  // the parsers that log read the SDK's settings
        String refused = "{\"result\":\"FAIL\",\"errorMsg\":\"room closed\"}";
        for (ThrowingRunnable parse : new ThrowingRunnable[]{() -> ParseUtil.parseLogin(refused),
                () -> ParseUtil.parseAuitCCInteractBeanLogin(refused), () -> ParseUtil.parseAuitLogin(refused),
                () -> ParseUtil.parseCallbackLogin(refused), () -> ParseUtil.parseAuitCCRtmpBeanLogin(refused)}) {
            assertEquals("room closed", assertThrows(ApiException.class, parse).getMessage());
        }
    }

    /**
     * A JSONException is not caught here, so it fails the calling test.
     */
    private static void assertFailMessage(String message, String reply) throws JSONException {
        try {
            ParseUtil.getJsonObj(reply);
            fail();
        } catch (ApiException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
