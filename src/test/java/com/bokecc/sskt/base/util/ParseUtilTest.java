package com.bokecc.sskt.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bokecc.sskt.base.exception.ApiException;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParseUtilTest {

    @Test
    public void okGivesTheReplyAndFailItsMessage() throws Exception {
        assertEquals("s1", ParseUtil.parseSessionid("{\"result\":\"OK\",\"data\":{\"sessionid\":\"s1\"}}"));
        assertFailMessage("bad password", "{\"result\":\"FAIL\",\"errorMsg\":\"bad password\"}");
        assertFailMessage("no room", "{\"result\":\"FAIL\",\"string\":\"no room\"}");
        assertFailMessage("closed", "{\"result\":\"FAIL\",\"reason\":\"closed\"}");
        String bare = "{\"result\":\"FAIL\"}";
        assertFailMessage(bare, bare);
    }

    @Test
    public void anyOtherResultIsUnknownAndNoResultIsBadJson() throws Exception {
        assertFailMessage("unknown error", "{\"result\":\"ok\"}");
        try {
            ParseUtil.getJsonObj("{\"data\":{}}");
            fail();
        } catch (JSONException expected) {
        }
    }

    private static void assertFailMessage(String message, String reply) throws JSONException {
        try {
            ParseUtil.getJsonObj(reply);
            fail();
        } catch (ApiException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
