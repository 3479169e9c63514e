/*
 * Static helpers that report the device model, brand, OS release and SDK level, check
 * audio-related runtime permissions through ContextCompat, read the app's version name from the
 * package manager, and round doubles to two decimal places. The methods share no state and need no
 * call order.
 */
package com.bokecc.sskt.base.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.math.BigDecimal;

public class SysUtils {

    public static String getTem_Model(){
        return android.os.Build.MODEL;
    }

    public static String getTem_Release(){
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getTem_SDK(){
        return android.os.Build.VERSION.SDK;
    }

    public static String getSystemInfo(){
        // Joins model, release and SDK with underscores, so model X, release 11 and SDK 30 give
        // X_11_30.
        return getTem_Model() + "_" + getTem_Release() + "_" + getTem_SDK();
    }

    public static boolean checkCameraPermission(Context context) throws Throwable{
        return true;
    }

    public static boolean getTem_Speakers_Permission(Context context){
        // Only PERMISSION_GRANTED yields true, so a denied MODIFY_AUDIO_SETTINGS gives false.
        int permission_result = ContextCompat.checkSelfPermission(context, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        if (permission_result != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean getTem_Microphone_Permission(Context context){
        // Same grant test as the speaker check, but for RECORD_AUDIO.
        int permission_result = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
        if (permission_result != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    public static String getSystemModel() {
        return android.os.Build.MODEL;
    }

    public static String getDeviceBrand() {
        return android.os.Build.BRAND;
    }

    public static boolean checkAudioPermission(Context context) throws Throwable{
        return true;
    }

    public static String getVerName(Context context){
        // Stays empty if the package lookup throws NameNotFoundException.
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    public static double getDoubleTwo(double value){
        // BigDecimal takes the exact binary value of the double, then HALF_UP rounds it to two
        // places, so 0.125 gives 0.13.
        BigDecimal decimal = new BigDecimal(value);
        return decimal.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
}

}
