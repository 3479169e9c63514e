/*
 * Static helper that decodes URL-encoded text as UTF-8. For example, "a%20b+c" becomes "a b c".
 */
package com.bokecc.sskt.base.drm.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class HttpUtil {

    private HttpUtil() {
    }

    /**
     * 解码URL参数（UTF-8）
     */
    public static String urlDecode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
