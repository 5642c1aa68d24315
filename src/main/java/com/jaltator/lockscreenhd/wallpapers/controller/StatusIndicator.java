/*
 * Shows the current time in one TextView and, once it is known, the battery percentage as well.
 * start registers a single receiver for time ticks, time changes and battery changes, and every
 * broadcast rewrites the text; stop unregisters it. The started flag lets both calls be repeated
 * without effect, so they can follow a screen's lifecycle.
 */
package com.jaltator.lockscreenhd.wallpapers.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

/**
 * The lock screen's status line, the time and the battery level, kept current by the system's
 * time tick and battery broadcasts while started.
 */
public class StatusIndicator {

    private final TextView view;
    private final Context context;
    /**
     * Stays -1 until the first battery broadcast; while it does, update shows only the time.
     */
    private int batteryPercent = -1;
    private boolean started;

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the last value at once
     * and the percentage appears right after start.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Scales the raw level to a percentage, rounding down by integer division; for
                // example, level 45 at scale 50 gives 45 * 100 / 50 = 90.
                batteryPercent = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / scale;
            }
            update();
        }
    };

    public StatusIndicator(View view) {
        this.view = (TextView) view;
        // The application context keeps the receiver registration from holding on to an activity.
        this.context = view.getContext().getApplicationContext();
    }

    public void start() {
        if (started) return;
        started = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(receiver, filter);
        update();
    }

    public void stop() {
        if (!started) return;
        started = false;
        context.unregisterReceiver(receiver);
    }

    private void update() {
        String time = DateFormat.getTimeFormat(context).format(new Date());
        // Shows the time alone, or the time, three spaces and then a percentage such as 90%.
        view.setText(batteryPercent < 0 ? time : time + "   " + batteryPercent + "%");
    }
}
