/*
 * Base of the passcode keypads. It holds the passcode that input is checked against, the single
 * listener that receives keypad events, and the optional views for the wallpaper and the date and
 * time. Subclasses wire up their keys and call the listener, while this class only fills in the
 * display. A caller either lets init bind the controller's own layout, or sets the background and
 * date views itself and then calls bindViews. release swaps in a do-nothing listener and drops the
 * views, so later callbacks have no effect.
 */
package com.jaltator.lockscreenhd.wallpapers.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltator.lockscreenhd.wallpapers.R;
import com.jaltator.lockscreenhd.wallpapers.utils.DeviceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Date;

/**
 * Drives a passcode layout: checks the entered code against the stored passcode and shows the
 * wallpaper, date and time.
 */
public abstract class PasscodeController {

    /**
     * Events of a passcode layout. The lock screen listens for the unlock events and the setup
     * screens for the text events, so each overrides only its own.
     */
    public interface PasscodeListener {
        default void onUnlock(String passcode) {
        }

        default void onWrongPasscode(String unlockCode) {
        }

        default void onInputLengthChanged(int passcodeLength) {
        }

        default void onCodeEntered(String emergencyCode) {
        }

        default void onTextChanged(String text) {
        }

        default void onTextCleared(String text) {
        }

        default void onTextSubmitted(String text) {
        }

        default void onSlotSelected(int slotNum) {
        }
    }

    /**
     * Shared do-nothing listener, so subclasses can call listener methods without null checks;
     * setListener and release fall back to it.
     */
    private static final PasscodeListener NO_LISTENER = new PasscodeListener() {
    };

    protected final Activity activity;
    protected final View view;
    /**
     * Protected so that subclasses can compare input against it.
     */
    protected String passcode;
    protected PasscodeListener listener = NO_LISTENER;
    private View backgroundView;
    private View dateTimeView;

    protected PasscodeController(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * @param passcode the code that unlocks; null while none is set, and then an entered code is
     *                 only submitted
     */
    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

    public void setListener(PasscodeListener listener) {
        this.listener = listener == null ? NO_LISTENER : listener;
    }

    /**
     * The view that shows the wallpaper: an ImageView gets it as its image, any other view as
     * its background.
     */
    public void setBackgroundView(View backgroundView) {
        this.backgroundView = backgroundView;
    }

    /**
     * A view holding R.id.tv_date and R.id.tv_time.
     */
    public void setDateTimeView(View dateTimeView) {
        this.dateTimeView = dateTimeView;
    }

    /**
     * @param bindOwnViews true: the wallpaper goes behind this controller's layout and the date
     *                     and time into its own datetime_layout; false: the caller sets those
     *                     views and calls bindViews itself
     */
    public void init(boolean bindOwnViews) {
        // With false nothing happens here, and the views stay unset until the caller provides
        // them.
        if (bindOwnViews) {
            setBackgroundView(view);
            setDateTimeView(view.findViewById(R.id.datetime_layout));
            bindViews();
        }
    }

    /**
     * Shows the stored wallpaper in the background view and the date and time in the date view.
     */
    public void bindViews() {
        String wallpaper = AppPrefs.getWallpaper(activity);
        // Nothing is loaded while no wallpaper is stored or no view is set, and the view keeps
        // whatever its layout gave it.
        if (backgroundView != null && wallpaper != null) {
            // The image loader calls back later, and release may have cleared backgroundView by
            // then.
            ImageLoader.getInstance().loadImage(wallpaper, DeviceUtils.getDisplayOptions(),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            // The field is read again here rather than captured at request time,
                            // so a release between the request and the callback drops the image
                            // instead of drawing it into a stale view.
                            if (backgroundView instanceof ImageView) {
                                ((ImageView) backgroundView).setImageBitmap(bitmap);
                            } else if (backgroundView != null) {
                                backgroundView.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
                            }
                        }
                    });
        }
        if (dateTimeView != null) {
            // One Date feeds both fields so the time and date agree; they are set once per call
            // and are not kept current.
            Date now = new Date();
            ((TextView) dateTimeView.findViewById(R.id.tv_time)).setText(DateFormat.getTimeFormat(activity).format(now));
            ((TextView) dateTimeView.findViewById(R.id.tv_date)).setText(DateFormat.getLongDateFormat(activity).format(now));
        }
    }

    /**
     * Lets go of the listener and views; a wallpaper that arrives later is dropped.
     */
    public void release() {
        listener = NO_LISTENER;
        backgroundView = null;
        dateTimeView = null;
    }
}
