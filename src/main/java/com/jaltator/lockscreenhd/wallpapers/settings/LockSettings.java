/*
 * Keeps the sound switch in a static field for quick reads and plays the key click through the
 * tone generator of a lazily created singleton. refresh copies the stored value into the field;
 * until it runs, the field keeps its default of true.
 */
package com.jaltator.lockscreenhd.wallpapers.settings;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

import com.jaltator.lockscreenhd.wallpapers.controller.AppPrefs;

/**
 * Settings held in memory while the app runs.
 */
public class LockSettings {

    /**
     * Length of each click tone in milliseconds.
     */
    private static final int CLICK_MILLIS = 30;

    /**
     * Mirrors AppPrefs.isSoundEnabled; HomeFragment's sound toggle writes both.
     */
    public static boolean soundEnabled = true;

    private static LockSettings instance;

    /**
     * Created along with the singleton and kept for its lifetime; it plays on the system stream at
     * half the maximum volume.
     */
    private final ToneGenerator toneGenerator =
            new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME / 2);

    public static synchronized LockSettings getInstance(Context context) {
        // Created on first use; synchronized, so two threads cannot each build an instance and its
        // generator.
        if (instance == null) {
            instance = new LockSettings();
        }
        return instance;
    }

    /**
     * Reloads the settings from AppPrefs.
     */
    public static void refresh(Context context) {
        soundEnabled = AppPrefs.isSoundEnabled(context);
    }

    /**
     * Plays a key click while sound is on.
     */
    public void playClickSound() {
        if (soundEnabled) {
            // startTone returns at once, and the tone stops by itself after CLICK_MILLIS.
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, CLICK_MILLIS);
        }
    }
}
