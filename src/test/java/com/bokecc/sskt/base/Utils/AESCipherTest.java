package com.bokecc.sskt.base.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.crypto.BadPaddingException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AESCipherTest {

    private static final String KEY = "0123456789abcdef";
    private static final String IV = "fedcba9876543210";

    @Test
    public void decryptGivesTheTextBackOnlyWithTheRightKey() throws Exception {
        String text = "课堂 room 42";
        String secret = AESCipher.aesEncryptString(text, KEY, IV);

        assertNotEquals(text, secret);
        assertEquals(text, AESCipher.aesDecryptString(secret, KEY, IV));
        try {
            assertNotEquals(text, AESCipher.aesDecryptString(secret, "0123456789abcdeX", IV));
        } catch (BadPaddingException expected) {
            // a wrong key usually breaks the padding
        }
    }
}
