// Stand-in for the crash report service's CrashReport (com.tencent.bugly:crashreport), which ships as an AAR
// with a native library and reports over the network. This one reports nothing: it keeps the app id it was started with.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    private static volatile String appId;

    /**
     * Context and isDebug are ignored, and no crash handler is installed.
     */
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        CrashReport.appId = appId;
    }

    public static String getAppID() {
        return appId;
    }
}
