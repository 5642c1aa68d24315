/*
 * Keeps a foreground service running while the lock is on and listens for the screen turning off,
 * to start LockScreenActivity in a new task. onCreate sets up the notification channel and the
 * foreground notification before it registers the screen-off receiver, and onDestroy undoes both.
 * The static flag LockScreenActivity.isLocked is the only state shared with the activity, and it
 * stops a second lock screen from opening over one already shown.
 */
package com.jaltator.lockscreenhd.wallpapers.controller;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.jaltator.lockscreenhd.wallpapers.R;
import com.jaltator.lockscreenhd.wallpapers.activities.LockScreenActivity;

/**
 * Runs in the foreground while the lock is on and opens LockScreenActivity whenever the screen
 * goes off, unless it is already showing.
 */
public class LockScreenService extends Service {

    /**
     * Id of the foreground notification; startForeground does not accept 0.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "lock";

    /**
     * Registered at run time in onCreate; the system delivers ACTION_SCREEN_OFF only to receivers
     * registered this way.
     */
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!LockScreenActivity.isLocked) {
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                // non-activity context.
                startActivity(new Intent(context, LockScreenActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26; creating one again with the same id
        // changes nothing, so every onCreate can do it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_lock_lock)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.lock_running))
                .build());
        // Registered last, once the service is already in the foreground.
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, so the
        // screen-off receiver is registered again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver in onCreate; unregistering a receiver that is not
        // registered throws.
        unregisterReceiver(screenOffReceiver);
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started, never bound.
        return null;
    }
}
