/*
 * Holds a process-wide SDK object that init creates exactly once. It keeps a weak reference to the
 * context and the log flag, and it initializes the HTTP utility when it is constructed.
 * getInstance returns null until init has run.
 */
package com.bokecc.sskt;

import android.content.Context;

import com.bokecc.sskt.base.exception.InitializeException;
import com.bokecc.sskt.base.OkhttpNet.OKHttpUtil;

import java.lang.ref.WeakReference;

public class CCInteractSDK {
	private static CCInteractSDK instance = null;
	private WeakReference<Context> contextRef;
	private boolean logOut = false;

	/**
	 * 初始化方法，必须只初始化一次
	 * 
	 * @param context
	 *            上下文
	 * @param isLogOut
	 *            是否开启日志
	 */
	public static void init(Context context, boolean isLogOut) {
		// Any second call throws InitializeException, whether the instance already exists or
		// another thread created it while this call waited on the lock.
		if (instance == null) {
			synchronized (CCInteractSDK.class) {
				if (instance == null) {
					instance = new CCInteractSDK(context, isLogOut);
				} else {
					throw new InitializeException("多次调用init()进行初始化操作");
				}
			}
		} else {
			throw new InitializeException("多次调用init()进行初始化操作");
		}
	}

	/**
	 * 获取CCInteractSDK实例
	 * 
	 * @return CCInteractSDK
	 */
	public static CCInteractSDK getInstance() {
		return instance;
	}

	private CCInteractSDK(Context context, boolean isLogOut) {
		// The reference is weak, so the context can be garbage collected and getContext can later
		// return null.
		contextRef = new WeakReference<>(context);
		logOut = isLogOut;
		OKHttpUtil.init();
	}

	public Context getContext() {
		return contextRef == null ? null : contextRef.get();
	}

	public boolean isLogOut() {
		return logOut;
	}
}
