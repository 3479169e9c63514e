/*
 * Passes messages at four levels to android.util.Log, each behind the shared isLoggable check: it
 * writes only while the CCInteractSDK instance reports log output on and the message is non-empty.
 */
package com.bokecc.sskt.util;

import android.text.TextUtils;
import android.util.Log;

import com.bokecc.sskt.CCInteractSDK;

/**
 * 自定义Log日志输出
 *
 */
public class LogUtil {
    private LogUtil() {
        /* cannot be instantiated */
        throw new UnsupportedOperationException();
    }

    private static boolean isLoggable(String msg) {
        // TextUtils.isEmpty is true for both null and "", so either message is dropped silently;
        // the flag is read on every call.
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
