/*
 * Appends text lines to named files in a directory that logDir resolves afresh on every call,
 * creating it when it is absent. setZipFile packs every file there into one timestamped archive in
 * the cache dir. Both the append path and the zip path return early when logDir yields null.
 */
package com.bokecc.sskt.base.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The SDK's client log: lines go to named files (CCApi.log, CCSocket.log, ...) in the app's files
 * dir under "cclog", and setZipFile packs them for upload. Called from socket, timer and HTTP
 * threads, so every file access holds the instance lock. Nothing is written before
 * CCInteractSDK.init.
 */
public class CollectCrashToFile {

    private static final CollectCrashToFile instance = new CollectCrashToFile();

    private CollectCrashToFile() {
    }

    public static CollectCrashToFile getInstance() {
        return instance;
    }

    /**
     * Answers null when the SDK or its context is absent, or when the directory is missing and
     * mkdirs fails. The isDirectory test comes first because mkdirs answers false for a directory
     * that already exists.
     */
    private File logDir() {
        CCInteractSDK sdk = CCInteractSDK.getInstance();
        Context context = sdk == null ? null : sdk.getContext();
        if (context == null) {
            return null;
        }
        File dir = new File(context.getFilesDir(), "cclog");
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }

    public synchronized void writeTxtToFile(String fileName, String line) {
        File dir = logDir();
        if (dir == null) {
            return;
        }
        // The true argument opens the file in append mode, so each call adds one line after the
        // earlier ones. Try-with-resources closes the writer even when write throws. A failure is
        // printed and dropped; the caller is never told.
        try (FileWriter writer = new FileWriter(new File(dir, fileName), true)) {
            writer.write(line + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getTime(long time) {
        // Building the format on each call avoids sharing a SimpleDateFormat, which is not
        // thread-safe. The result is a 24-hour time with no date in the default zone, for example
        // 14:05:09.
        return new SimpleDateFormat("HH:mm:ss").format(new Date(time));
    }

    /**
     * Zips every log file into the app's cache dir.
     *
     * @return the zip path, or null when there is no log or the zip fails
     */
    public synchronized String setZipFile() {
        File dir = logDir();
        // listFiles answers null on an I/O error. The archive itself is written to the cache dir,
        // not this one, so it never lands in a later zip.
        File[] logs = dir == null ? null : dir.listFiles();
        if (logs == null || logs.length == 0) {
            return null;
        }
        // The millisecond timestamp keeps successive archives apart unless two are made in the
        // same millisecond.
        File zip = new File(CCInteractSDK.getInstance().getContext().getCacheDir(),
                "CCLog_" + System.currentTimeMillis() + ".zip");
        byte[] buffer = new byte[8192];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File log : logs) {
                out.putNextEntry(new ZipEntry(log.getName()));
                try (InputStream in = new FileInputStream(log)) {
                    int n;
                    // read answers -1 at end of stream, which ends the loop. Each chunk of up to
                    // 8192 bytes is copied into the current entry.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                out.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Tries to remove the partly written archive, so a failed run leaves only a null
            // result.
            zip.delete();
            return null;
        }
        return zip.getAbsolutePath();
    }
}
