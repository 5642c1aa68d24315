/*
 * Helpers used across the app: window flags for the lock overlay, vibration, image loader
 * configuration, directory cleaning and bitmap saving, toasts, hiding the keyboard and opening a
 * store listing. None of them keep state between calls, and each works only from its arguments.
 */
package com.jaltator.lockscreenhd.wallpapers.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Helpers shared by the screens and the lock.
 */
public final class DeviceUtils {

    private static final String TAG = "DeviceUtils";
    /**
     * Length of one vibration pulse in milliseconds.
     */
    private static final long VIBRATE_MILLIS = 200;

    private DeviceUtils() {
    }

    /**
     * Window flags of the lock overlay: full screen, over the keyguard, screen kept on.
     */
    public static int getWindowFlags(Context context) {
        // The flags are combined with bitwise OR, and the caller applies them to its window.
        return WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    }

    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The null check skips vibration when no vibrator service is returned.
        if (vibrator != null) vibrator.vibrate(VIBRATE_MILLIS);
    }

    /**
     * Names the image loader's disk cache files.
     */
    public static FileNameGenerator createFileNameGenerator() {
        // Names cache files by the hash code of the image URI, so the same URI always maps to the
        // same file.
        return new HashCodeFileNameGenerator();
    }

    /**
     * Deletes the files inside dir; dir itself stays.
     */
    public static void cleanDirectory(File dir) {
        // listFiles returns null when dir is missing or is not a directory, and that is treated as
        // nothing to delete.
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            // Only plain files are removed; subdirectories and their contents stay, and a failed
            // delete is ignored.
            if (file.isFile()) file.delete();
        }
    }

    /**
     * @return {width, height} of the screen in pixels
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // These are the sizes in the current orientation, so width and height swap when the device
        // rotates.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * Options for a one-off load, such as a picked wallpaper: nothing is cached.
     */
    public static DisplayImageOptions getLoadOptions() {
        // EXACTLY scales the image to the target size, and applying EXIF orientation makes rotated
        // photos appear upright.
        return new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    /**
     * Options for images shown in lists: cached in memory.
     */
    public static DisplayImageOptions getDisplayOptions() {
        // Same decoding as getLoadOptions plus the memory cache, so repeated loads of one URI can
        // reuse the bitmap.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    /**
     * Writes bitmap to path as a JPEG of the given quality.
     *
     * @return whether it was written
     */
    public static boolean saveBitmap(Bitmap bitmap, int quality, String path) {
        OutputStream out = null;
        try {
            // Opening the stream overwrites any existing file at path; a missing parent directory
            // makes it throw, and the method then returns false.
            out = new FileOutputStream(path);
            // compress reports its own failure as false; quality runs from 0 to 100.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Log.e(TAG, "cannot save " + path, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    // A failure on close is ignored, since the result was already decided by
                    // compress.
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Like saveBitmap(bitmap, quality, path); then runs onSaved on the main thread once it is
     * written.
     */
    public static void saveBitmap(Bitmap bitmap, int quality, String path, Runnable onSaved) {
        // The save runs on the caller's thread and only the callback is posted; nothing is posted
        // when saving fails.
        if (saveBitmap(bitmap, quality, path)) {
            new Handler(Looper.getMainLooper()).post(onSaved);
        }
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from.
        if (focus == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /**
     * Opens the store listing of packageName, in the store app or else in the browser.
     */
    public static void openPlayStore(Context context, String packageName) {
        try {
            // The market scheme opens the store app; when no app handles it,
            // ActivityNotFoundException leads to the web page instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
