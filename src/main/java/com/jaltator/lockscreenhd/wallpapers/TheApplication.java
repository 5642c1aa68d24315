/*
 * Starts the lock-screen service when the lock is enabled and sets up the image loader when the
 * app process starts. onCreate configures the image loader first. It then starts LockScreenService
 * if AppPrefs reports the lock as enabled. If the reset flag is set, it deletes the button
 * pictures and clears the flag so this happens only once. LockSettings.refresh runs last, after
 * both preference checks.
 */
package com.jaltator.lockscreenhd.wallpapers;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.jaltator.lockscreenhd.wallpapers.controller.AppPrefs;
import com.jaltator.lockscreenhd.wallpapers.controller.LockScreenService;
import com.jaltator.lockscreenhd.wallpapers.settings.LockSettings;
import com.jaltator.lockscreenhd.wallpapers.utils.DeviceUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

public class TheApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        configureImageLoader();
        if (AppPrefs.isLockEnabled(this)) {
            // From API 26 (O) on, a plain startService from the background is restricted, so the
            // service is started as a foreground service instead; such a service must then call
            // startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getApplicationContext().startForegroundService(new Intent(this, LockScreenService.class));
            } else {
                this.startService(new Intent(this, LockScreenService.class));
            }
        }
        if (AppPrefs.isPictureReset(this)) {
            // The flag is cleared only after the deletion loop returns, so the pictures are
            // removed on this launch and not again.
            deleteButtonPictures();
            AppPrefs.setPictureReset(false, this);
        }
        LockSettings.refresh(this);

    }

    /**
     * Deletes p0.jpg through p9.jpg in the files directory. Missing entries are skipped.
     */
    private void deleteButtonPictures() {
        // Covers slots 0 to 9, the same p<slot>.jpg names that PictureFragment writes into the
        // files directory; the result of delete is ignored.
        for (int i = 0; i < 10; i++) {
            File file = new File(getFilesDir(), "p" + i + ".jpg");
                if (file.exists() && file.isFile()) file.delete();
        }
    }

    /**
     * Configures and initializes the image loader.
     */
    private void configureImageLoader() {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
        // Six loader threads handle the queue in LIFO order, so the most recently requested image
        // loads first. The disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes. The weak
        // memory cache lets the garbage collector reclaim cached bitmaps, and only one size of
        // each image is kept in memory.
        config.threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .threadPoolSize(6)
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCacheFileNameGenerator(DeviceUtils.createFileNameGenerator())
                .writeDebugLogs();
        // The ImageLoader singleton has to be initialised like this before any screen uses it.
        ImageLoader.getInstance().init(config.build());
    }

}
