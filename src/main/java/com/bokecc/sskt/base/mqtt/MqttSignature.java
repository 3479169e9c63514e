/*
 * Computes an HMAC-SHA1 of text keyed by secretKey, both taken as UTF-8 bytes, and returns it in
 * Base64 without line breaks. The 20-byte digest always gives 28 characters.
 */
package com.bokecc.sskt.base.mqtt;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * MQTT签名工具类: Base64 of HmacSHA1(secretKey, text).
 */
final class MqttSignature {

    private MqttSignature() {
    }

    static String mqttSignature(String text, String secretKey) throws NoSuchAlgorithmException, InvalidKeyException {
        Charset utf8 = Charset.forName("UTF-8");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secretKey.getBytes(utf8), "HmacSHA1"));
        return Base64.encodeToString(mac.doFinal(text.getBytes(utf8)), Base64.NO_WRAP);
    }
}
