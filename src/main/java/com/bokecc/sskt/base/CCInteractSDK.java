/*
 * Holds one process-wide SDK object that init creates. The object stores the context weakly and a
 * logging flag, and it sets up the HTTP helper. getInstance returns null until init has run, so
 * callers must call init first. Later init calls leave the first instance in place and only print
 * an InitializeException stack trace.
 */
package com.bokecc.sskt.base;

import android.content.Context;

import com.bokecc.sskt.base.OkhttpNet.OKHttpUtil;
import com.bokecc.sskt.base.exception.InitializeException;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.ref.WeakReference;

public class CCInteractSDK {

    private static CCInteractSDK instance;
    /**
     * Weak reference, so the SDK does not keep the Context alive; getContext returns null once it
     * has been collected.
     */
    private WeakReference<Context> contextRef;
    private boolean logOut;

    private CCInteractSDK(Context context, boolean logOut) {
        this.contextRef = new WeakReference<>(context);
        this.logOut = logOut;
        // Runs only inside the constructor, which init guards, so the HTTP helper is set up
        // together with the single instance.
        OKHttpUtil.init();
    }


    /**
     * 添加闪退报告 BuglyId
     *
     * @param buglyId 可为空
     */
    public void setCrashListen(Context context, String buglyId) {
        // A null buglyId falls back to a fixed literal id string instead of skipping crash
        // reporting.
        if (null != buglyId) {
            CrashReport.initCrashReport(context, buglyId, true);
        } else {
            CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", true);
        }
    }

    /**
     * SDK的初始化,SDK相关功能均需初始化后执行
     *
     * @param context 上下文环境
     */
    public static void init(Context context, boolean logOut) {
        if (instance == null) {
            // 设置同步锁防止多线程重复初始化
            synchronized (CCInteractSDK.class) {
                // Second check inside the lock stops two threads that both saw null from each
                // building an instance.
                if (instance == null) {
                    instance = new CCInteractSDK(context, logOut);
                } else {
                    try {
                        throw new InitializeException("多次调用init()进行初始化操作");
                    } catch (InitializeException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            try {
                throw new InitializeException("多次调用init()进行初始化操作");
            } catch (InitializeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取CCInteractSDK的实例
     */
    public static CCInteractSDK getInstance() {
        return instance;
    }

    public Context getContext() {
        return contextRef == null ? null : contextRef.get();
    }

    public boolean isLogOut() {
        return logOut;
    }

}
