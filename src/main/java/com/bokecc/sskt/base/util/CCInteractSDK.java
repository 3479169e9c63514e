/*
 * Process-wide holder created once by init: it keeps the app context weakly, stores whether log
 * output is enabled, and initialises the HTTP helper in its constructor. getInstance returns null
 * until init runs, so callers such as LogUtil need init first.
 */
package com.bokecc.sskt.base.util;

import android.content.Context;

import com.bokecc.sskt.base.OkhttpNet.OKHttpUtil;
import com.bokecc.sskt.base.exception.InitializeException;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.ref.WeakReference;

public class CCInteractSDK {

    private WeakReference<Context> contextRef;
    private boolean logOut;

    private static CCInteractSDK instance;

    private CCInteractSDK(Context context, boolean isLogOut) {
        // The weak reference lets the context be collected, after which getContext returns null.
        this.contextRef = new WeakReference<>(context);
        this.logOut = isLogOut;
        OKHttpUtil.init();
    }

    public void setCrashListen(Context context, String buglyId) {
        if (buglyId != null) {
            CrashReport.initCrashReport(context, buglyId, true);
        } else {
            // With a null id a fixed literal id is passed instead; both branches pass true as the
            // third argument.
            CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", true);
        }
    }


    public static void init(Context context, boolean isLogOut) {
        if (instance == null) {
            synchronized (CCInteractSDK.class) {
                if (instance == null) {
                    instance = new CCInteractSDK(context, isLogOut);
                } else {
                    // A repeated call keeps the first instance and ignores the new arguments; the
                    // exception is only printed, never propagated to the caller.
                    try {
                        throw new InitializeException("多次调用init()进行初始化操作");
                    } catch (InitializeException ie) {
                        ie.printStackTrace();
                    }
                }
            }
        } else {
            try {
                throw new InitializeException("多次调用init()进行初始化操作");
            } catch (InitializeException ie) {
                ie.printStackTrace();
            }
        }
    }

    public static CCInteractSDK getInstance() {
        return instance;
    }

    public Context getContext() {
        if (this.contextRef == null) {
            return null;
        }
        return contextRef.get();
    }

    public boolean isLogOut() {
        return logOut;
    }
}
