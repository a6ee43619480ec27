/*
 * Static helpers for storage, file and connection checks used around downloading and playing
 * audio. Files are addressed by an Audio's url used as a local path. deleteFile pairs the removal
 * with a media-scanner broadcast so the device's media index drops the file.
 */
package me.apps.musicloadervk.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;

import me.apps.musicloadervk.model.Audio;

/**
 * Files, storage permission and network state. A saved audio's url is the path of its file.
 */
public class FileHelper {

    /**
     * The request code handed to requestPermissions; the activity sees it again in its
     * permission-result callback.
     */
    private static final int STORAGE_PERMISSION_REQUEST = 1;

    /**
     * Makes sure the default download folder exists.
     */
    public static void init(Context context) {
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as offline.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * For example, 215 seconds give "3:35".
     */
    public static String formatDuration(int seconds) {
        // Durations past an hour stay in minutes, so 3600 gives "60:00"; the seconds are
        // zero-padded, so 65 gives "1:05".
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    public static boolean fileExists(Audio audio) {
        // isFile is false for a missing path or a directory, so an audio whose url is not a local
        // file counts as not saved.
        return new File(audio.getUrl()).isFile();
    }

    public static boolean hasStoragePermission(Context context) {
        // Below Android 6.0 the storage permission is granted at install, so only newer versions
        // are checked at runtime.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The context is the activity that hears the answer.
     */
    public static void requestStoragePermission(Context context) {
        // Older versions need no runtime request, so nothing is asked there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((Activity) context).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    STORAGE_PERMISSION_REQUEST);
        }
    }

    /**
     * Replaces the characters that a file name can't hold with "_".
     */
    public static String sanitizeFileName(String name) {
        // Trimming comes after the replacement, so only real spaces at the ends are removed; for
        // example, "AC/DC: Live? " gives "AC_DC_ Live_".
        return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
    }

    /**
     * Deletes the audio's file and tells the media scanner that it is gone.
     */
    public static boolean deleteFile(Context context, Audio audio) {
        File file = new File(audio.getUrl());
        boolean deleted = file.delete();
        // The scan broadcast goes out even when the delete failed; the returned boolean is the
        // only sign of failure.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return deleted;
    }
}
