/*
 * Static helpers that read the device model, OS release and SDK level from Build, report whether
 * the audio-settings and microphone permissions are granted, and look up the app's version name
 * through the package manager.
 */
package com.bokecc.sskt.base.Utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

/**
 * 功能描述：系统信息工具类
 */
public class SysUtils {

    public static String getTem_Model() {
        return Build.MODEL;
    }

    public static String getTem_Release() {
        return Build.VERSION.RELEASE;
    }

    public static String getTem_SDK() {
        return Build.VERSION.SDK;
    }

    public static boolean getTem_Speakers_Permission(Context mContext){
        // Returns true only when the permission is currently granted, so a denied permission
        // yields false.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.MODIFY_AUDIO_SETTINGS)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    public static boolean getTem_Microphone_Permission(Context mContext){
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    public static String getVerName(Context context) {
        // Stays empty if the package lookup throws, so callers get "" rather than null.
        String verName = "";
        try {
            // Flag 0 asks for the basic package info, which already includes versionName.
            verName = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }
}
