/*
 * Logging wrapper that forwards to android.util.Log only when CCInteractSDK was initialised with
 * logging enabled and the message is non-empty.
 */
package com.bokecc.sskt.base.util;

import android.text.TextUtils;
import android.util.Log;

public class LogUtil {

    private LogUtil() {
        throw new UnsupportedOperationException();
    }

    private static boolean isLoggable(String msg) {
        // Calling this before CCInteractSDK.init throws a NullPointerException, because
        // getInstance still returns null.
        return CCInteractSDK.getInstance().isLogOut() && !TextUtils.isEmpty(msg);
    }

    public static void e(String tag, String msg) {
        if (isLoggable(msg)) {
            Log.e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isLoggable(msg)) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isLoggable(msg)) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (isLoggable(msg)) {
            Log.w(tag, msg);
        }
    }
}
