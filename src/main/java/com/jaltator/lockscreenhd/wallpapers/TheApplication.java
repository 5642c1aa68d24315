package com.jaltator.lockscreenhd.wallpapers;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.jaltator.lockscreenhd.wallpapers.controller.AppPrefs;
import com.jaltator.lockscreenhd.wallpapers.controller.LockScreenService;
import com.jaltator.lockscreenhd.wallpapers.settings.LockSettings;
import com.jaltator.lockscreenhd.wallpapers.utils.DeviceUtils;
import com.d.a.a.b.a.h;
import com.d.a.b.a.g;
import com.d.a.b.d_2;
import com.d.a.b.e_2;

import java.io.File;

public class TheApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        configureImageLoader();
        if (AppPrefs.isLockEnabled(this)) {
            // From Android O (API 26) an app not in the foreground must use
            // startForegroundService. A plain startService from the background throws
            // IllegalStateException there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getApplicationContext().startForegroundService(new Intent(this, LockScreenService.class));
            } else {
                this.startService(new Intent(this, LockScreenService.class));
            }
        }
        // The flag is cleared only after deletion, so if the process dies in between, the files
        // are deleted again on the next launch.
        if (AppPrefs.isWallpaperReset(this)) {
            deleteSavedWallpapers();
            AppPrefs.setWallpaperReset(false, this);
        }
        LockSettings.refresh(this);

    }

    /**
     * Deletes p0.jpg through p8.jpg in the files directory. Missing entries are skipped.
     */
    private void deleteSavedWallpapers() {
        for (int i = 0; i < 9; i++) {
            File file = new File(getFilesDir(), "p" + i + ".jpg");
                if (file.exists() && file.isFile()) file.delete();
        }
    }

    /**
     * Configures and initializes the image loader.
     */
    private void configureImageLoader() {
        e_2.a_2 config = new e_2.a_2(this);
        // 50 * 1024 * 1024 = 52,428,800 bytes (50 MiB).
        config.b(3)
                .a()
                .a(new h())
                .b(new com.d.a.a.a.b.c_2())
                .a(6)
                .f(50 * 1024 * 1024)
                .a(g.LIFO)
                .a(DeviceUtils.createFileNameGenerator())
                .b();
        d_2.a().a(config.c());
    }

}
