/*
 * Shows the lock screen as an overlay window added through the WindowManager, not as the
 * activity's own content. onCreate builds the passcode view for the saved style and, when slide
 * unlock is on, wraps it in a two-page slider. It then adds the result as an overlay, starts the
 * status indicator, and registers a screen on/off receiver and a local command receiver. A correct
 * passcode or a COMMAND_HIDE broadcast removes the overlay and finishes the activity, and
 * onDestroy releases the controller and unregisters the receivers. The static isLocked flag is
 * true from onCreate until onDestroy.
 */
package com.jaltator.lockscreenhd.wallpapers.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltator.lockscreenhd.wallpapers.R;
import com.jaltator.lockscreenhd.wallpapers.controller.AppPrefs;
import com.jaltator.lockscreenhd.wallpapers.controller.PasscodeController;
import com.jaltator.lockscreenhd.wallpapers.controller.StatusIndicator;
import com.jaltator.lockscreenhd.wallpapers.controller.compact.CompactPasscodeController;
import com.jaltator.lockscreenhd.wallpapers.controller.standard.ClassicPasscodeController;
import com.jaltator.lockscreenhd.wallpapers.controller.standard.DefaultPasscodeController;
import com.jaltator.lockscreenhd.wallpapers.utils.DeviceUtils;

public class LockScreenActivity extends AppCompatActivity {

    private static final String TAG = "him";

    /**
     * Public and static, so it can be read without an instance; set true in onCreate and false in
     * onDestroy.
     */
    public static boolean isLocked;

    private WindowManager windowManager;
    private View lockView;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Chosen by the saved style in setupLockView; onDestroy calls release on it.
     */
    private PasscodeController passcodeController;

    /**
     * Bound to the status_indicator view inside the passcode layout; screen-off stops it and
     * screen-on starts it.
     */
    public StatusIndicator statusIndicator;
    ScreenStateReceiver screenReceiver = null;
    private BroadcastReceiver receiver = null;

    /**
     * Reacts to the local ACTION_LOCK broadcast. An intent without EXTRA_COMMAND reads -1 and is
     * ignored, COMMAND_HIDE removes the overlay, and any other value, COMMAND_SHOW included, does
     * nothing here.
     */
    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int command = intent.getIntExtra(EXTRA_COMMAND, -1);

            if (command == -1) {
                return;
            }

            if (command == COMMAND_HIDE) {
                dismissLock();
            }
        }
    };

    public static final String EXTRA_COMMAND = "command";
    /**
     * Action string that the local command receiver filters on.
     */
    public static final String ACTION_LOCK = "xcxc";

    /**
     * Values carried in EXTRA_COMMAND; commandReceiver acts only on COMMAND_HIDE.
     */
    public static final int COMMAND_HIDE = 0;
    public static final int COMMAND_SHOW = 1;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "onWindowsFocusChanged");
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d(TAG, "onRestore Instance state");
    }

    View passcodeView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLocked = true;

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // With FLAG_NOT_TOUCH_MODAL, touches outside the window pass to windows behind it; with
        // FLAG_WATCH_OUTSIDE_TOUCH, the window is told about them. The type and flags set here are
        // replaced further down before the overlay is added.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        // The application context's window manager replaces the activity's one, and addView and
        // removeView go through it.
        windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        // The activity's own window receives the params as they stand at this point, before the
        // changes below.
        getWindow().setAttributes(layoutParams);

        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.OPAQUE;

        // From API 26 (O), app overlays must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // Replaces the flags given in the constructor with those from DeviceUtils.
        layoutParams.flags = DeviceUtils.getWindowFlags(this);

        // lockView must exist before addView; it is either the passcode view or the slide wrapper.
        setupLockView();
        windowManager.addView(lockView, layoutParams);

        // findViewById is overridden to search the passcode view, so status_indicator must be
        // inside that layout.
        statusIndicator = new StatusIndicator(
                findViewById(R.id.status_indicator));
        statusIndicator.start();

        registerScreenReceiver();

        // Each receiver registered here is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(commandReceiver, new IntentFilter(ACTION_LOCK));
    }

    /**
     * Builds ViewPager.LayoutParams, a ViewGroup.LayoutParams subclass, set to fill the parent;
     * used for the root, the pager and the background.
     */
    private ViewGroup.LayoutParams createMatchParams() {
        ViewGroup.LayoutParams lp = new ViewPager.LayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        return lp;
    }

    /**
     * Style 0 uses the classic layout and controller; 1 and 2 share core_passcode_layout with the
     * compact and default controllers. Each controller receives the opposite of the slide-unlock
     * setting.
     */
    private void setupLockView() {
        LayoutInflater inflater = LayoutInflater.from(LockScreenActivity.this);
        boolean slideUnlockEnabled = AppPrefs.isSlideUnlockEnabled(this);

        switch (AppPrefs.getStyle(this)) {
            case 0:
                passcodeView = inflater.inflate(
                        R.layout.core_passcode_layout_classic, null);
                passcodeController = new ClassicPasscodeController(
                        LockScreenActivity.this, passcodeView,
                        !slideUnlockEnabled);
                break;
            case 1:
                passcodeView = inflater.inflate(
                        R.layout.core_passcode_layout, null);
                passcodeController = new CompactPasscodeController(
                        LockScreenActivity.this, passcodeView,
                        !slideUnlockEnabled);
                break;
            case 2:
                passcodeView = inflater.inflate(
                        R.layout.core_passcode_layout, null);
                passcodeController = new DefaultPasscodeController(
                        LockScreenActivity.this, passcodeView,
                        !slideUnlockEnabled);
                break;
        }

        // The stored passcode is handed to the controller before the listener is attached.
        passcodeController.setPasscode(AppPrefs.getPasscode(this));
        passcodeController
                .setListener(new PasscodeController.PasscodeListener() {
                    @Override
                    public void onUnlock(String passcode) {
                        // The overlay window is removed first, then the activity finishes.
                        dismissLock();
                        finish();
                    }

                    @Override
                    public void onWrongPasscode(String unlockCode) {
                        // A wrong code only vibrates the device here.
                        DeviceUtils.vibrate(getApplicationContext());
                    }

                    @Override
                    public void onInputLengthChanged(int passcodeLength) {

                    }

                    @Override
                    public void onCodeEntered(String emergencyCode) {

                    }
                });

        // Without slide unlock, the bare passcode view is the overlay.
        lockView = passcodeView;

        // With slide unlock, the overlay is a FrameLayout holding a full-size background image
        // beneath a two-page ViewPager.
        if (slideUnlockEnabled) {
            final FrameLayout root = new FrameLayout(this);
            ViewPager pager = new ViewPager(this);

            root.setLayoutParams(createMatchParams());
            pager.setLayoutParams(createMatchParams());

            ImageView backgroundView = new ImageView(this);
            backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            backgroundView.setLayoutParams(createMatchParams());

            root.addView(backgroundView);
            root.addView(pager);

            final View slideView = inflater.inflate(
                    R.layout.slide_unlock_layout, null);

            View dateLayout = slideView
                    .findViewById(R.id.datetime_layout);

            TextView tvDate = dateLayout.findViewById(
                    R.id.tv_date);
            TextView tvTime = dateLayout.findViewById(
                    R.id.tv_time);
            // Date and time text are doubled in pixel size, so 24 px becomes 48 px.
            tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    tvDate.getTextSize() * 2);
            tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    tvTime.getTextSize() * 2);

            // The background and date/time views are given to the controller before bindViews.
            passcodeController
                    .setBackgroundView(backgroundView);
            passcodeController
                    .setDateTimeView(
                            slideView
                                    .findViewById(R.id.datetime_layout));
            passcodeController.bindViews();

            // Page 1 is the slide-to-unlock screen, page 0 the passcode screen.
            pager.setAdapter(new PagerAdapter() {

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public int getCount() {
                    return 2;
                }

                @Override
                public void destroyItem(ViewGroup container, int position,
                                        Object object) {
                    container.removeView((View) object);
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // Any position other than 1 gets the passcode view on a grey_300 background;
                    // position 1 gets the slide view.
                    if (position != 1) {
                        passcodeView.setBackgroundColor(passcodeView
                                .getResources().getColor(R.color.grey_300));
                        container.addView(passcodeView);
                        return passcodeView;
                    }

                    container.addView(slideView);
                    return slideView;
                }
            });

            // The pager starts on page 1, the slide page, so swiping to page 0 reveals the
            // passcode.
            pager.setCurrentItem(1);
            // Asks the pager's parents not to intercept its touch events.
            pager.requestDisallowInterceptTouchEvent(true);

            // The wrapper becomes the overlay, so dismissLock and showLock add and remove it
            // rather than the bare passcode view.
            lockView = root;
        }
    }

    /**
     * Screen-off stops the status indicator and screen-on restarts it; the receiver is registered
     * at runtime and unregistered in onDestroy.
     */
    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        screenReceiver = new ScreenStateReceiver(this);
        registerReceiver(screenReceiver, filter);
    }

    /**
     * Every lookup by id, including ones made through the AppCompatActivity base, searches
     * passcodeView instead of the activity window, so it needs setupLockView to have run.
     */
    @Override
    public View findViewById(@IdRes int id) {
        return passcodeView.findViewById(id);
    }

    @Override
    protected void onDestroy() {
        // Releases the controller and stops the indicator, which onCreate must have set, then
        // unregisters each receiver that is not null.
        Log.d(TAG, "onDestroy lock acitivity");
        isLocked = false;

        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        passcodeController.release();
        statusIndicator.stop();

        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }

        if (commandReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);
        }

        super.onDestroy();
    }

    /**
     * Any exception from removeView, such as the view already being gone, is swallowed, so a
     * second call does no harm. The activity finishes only if it is not already finishing.
     */
    public void dismissLock() {
        try {
            windowManager.removeView(lockView);
        } catch (Exception e) {
        }
        if (!isFinishing())
            finish();

        Log.d(TAG, "change locked = false");
    }

    /**
     * Adds the overlay again with the current params; an exception, such as the view already being
     * attached, is swallowed.
     */
    public void showLock() {
        try {
            windowManager.addView(lockView, layoutParams);
        } catch (Exception e) {
        }
    }

    /**
     * Static nested class that holds an explicit reference to the activity and drives its
     * statusIndicator.
     */
    private static class ScreenStateReceiver extends BroadcastReceiver {
        private LockScreenActivity activity;

        ScreenStateReceiver(LockScreenActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two registered actions are handled, and each one toggles the indicator.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.d(TAG, "screen OFF");
                activity.statusIndicator.stop();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.d(TAG, "screen ON");
                activity.statusIndicator.start();
            }
        }
    }
}
