/*
 * Wraps one private SharedPreferences file so that each stored setting has a single getter and
 * setter pair, with its default kept in one place. Readers get the default until a value is
 * written. Writers use apply(), so the in-memory values change at once and the disk write happens
 * later. The class holds no state of its own, and every call looks the file up again through
 * prefs.
 */
package com.jaltator.lockscreenhd.wallpapers.controller;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings. Every accessor takes the value first and the context last.
 */
public final class AppPrefs {

    /**
     * Name of the preferences file; values saved under one name are not read under another, so
     * changing it brings every setting back to its default.
     */
    private static final String PREFS_NAME = "lock_prefs";

    /**
     * Keys under which each value is stored; renaming one drops its saved value in the same way.
     */
    private static final String KEY_LOCK_ENABLED = "lock_enabled";
    private static final String KEY_PICTURE_RESET = "wallpaper_reset";
    private static final String KEY_SLIDE_UNLOCK = "slide_unlock";
    private static final String KEY_STYLE = "style";
    private static final String KEY_PASSCODE = "passcode";
    private static final String KEY_WALLPAPER = "wallpaper";
    private static final String KEY_SOUND = "sound";
    private static final String KEY_SHAPE = "shape";

    private AppPrefs() {
    }

    /**
     * Looked up on every call, so any Context a caller holds, such as a service or an activity,
     * reaches the same file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * False until enableLock runs, so a fresh install starts with the lock off.
     */
    public static boolean isLockEnabled(Context context) {
        return prefs(context).getBoolean(KEY_LOCK_ENABLED, false);
    }

    public static void enableLock(Context context) {
        prefs(context).edit().putBoolean(KEY_LOCK_ENABLED, true).apply();
    }

    public static void disableLock(Context context) {
        prefs(context).edit().putBoolean(KEY_LOCK_ENABLED, false).apply();
    }

    /**
     * When set, the next start deletes the saved button pictures.
     */
    public static boolean isPictureReset(Context context) {
        return prefs(context).getBoolean(KEY_PICTURE_RESET, false);
    }

    public static void setPictureReset(boolean reset, Context context) {
        prefs(context).edit().putBoolean(KEY_PICTURE_RESET, reset).apply();
    }

    /**
     * Off until it is set.
     */
    public static boolean isSlideUnlockEnabled(Context context) {
        return prefs(context).getBoolean(KEY_SLIDE_UNLOCK, false);
    }

    public static void setSlideUnlockEnabled(boolean enabled, Context context) {
        prefs(context).edit().putBoolean(KEY_SLIDE_UNLOCK, enabled).apply();
    }

    /**
     * 0 Classic, 1 Modern, 2 iPhone; Modern until one is chosen.
     */
    public static int getStyle(Context context) {
        // With nothing stored, the default 1 is returned.
        return prefs(context).getInt(KEY_STYLE, 1);
    }

    public static void setStyle(int style, Context context) {
        prefs(context).edit().putInt(KEY_STYLE, style).apply();
    }

    /**
     * @return the stored passcode, or null when none has been set
     */
    public static String getPasscode(Context context) {
        // The null default lets callers tell a code that was never set apart from any stored code;
        // PasscodeSetupFragment uses this to skip checking the current passcode.
        return prefs(context).getString(KEY_PASSCODE, null);
    }

    public static void savePasscode(String passcode, Context context) {
        prefs(context).edit().putString(KEY_PASSCODE, passcode).apply();
    }

    /**
     * @return the wallpaper's URI (an assets:// or file:// URI), or null when none is chosen
     */
    public static String getWallpaper(Context context) {
        return prefs(context).getString(KEY_WALLPAPER, null);
    }

    public static void setWallpaper(String uri, Context context) {
        prefs(context).edit().putString(KEY_WALLPAPER, uri).apply();
    }

    public static boolean isSoundEnabled(Context context) {
        // Unlike the other switches, sound defaults to on.
        return prefs(context).getBoolean(KEY_SOUND, true);
    }

    public static void setSoundEnabled(boolean enabled, Context context) {
        prefs(context).edit().putBoolean(KEY_SOUND, enabled).apply();
    }

    /**
     * @return the key shape, an index into ShapeIcons.ICONS
     */
    public static int getShape(Context context) {
        // Defaults to 0, the first entry of ShapeIcons.ICONS; CompactPasscodeController.getShape
        // uses whatever index is saved as it stands.
        return prefs(context).getInt(KEY_SHAPE, 0);
    }

    public static void saveShape(int shape, Context context) {
        prefs(context).edit().putInt(KEY_SHAPE, shape).apply();
    }
}
