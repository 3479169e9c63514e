/*
 * Singleton over the private SharedPreferences file "cc_video_client" that stores string values.
 * The instance exists as soon as the class loads, but prefs stays null until setCCSharePBaseUtil
 * supplies a Context.
 */
package com.bokecc.sskt.base.bean;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences, the same file as CCAtlasClient.put/getString (the saved server address). setCCSharePBaseUtil must run before the
 * first put or getString; the CCAtlasClient constructor does it.
 */
public class CCSharePBaseUtil {

    private static final CCSharePBaseUtil instance = new CCSharePBaseUtil();
    private SharedPreferences prefs;

    private CCSharePBaseUtil() {
    }

    public static CCSharePBaseUtil getInstance() {
        return instance;
    }

    public void setCCSharePBaseUtil(Context context) {
        // A second call opens the same file again, so calling it more than once is harmless.
        prefs = context.getSharedPreferences("cc_video_client", Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getString that follows already sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Null when the key was never saved.
     */
    public String getString(String key) {
        return prefs.getString(key, null);
    }
}
