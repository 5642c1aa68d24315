/*
 * Covers the whole screen with a dimmed, non-cancelable dialog that shows a progress bar and a
 * processing label. onViewCreated makes the window background transparent, applies the dim amount,
 * keeps the screen on and blocks cancelling. onResume then stretches the window to fill the
 * screen. setDimAmount changes the dim only if it is called before onViewCreated runs.
 */
package com.jaltator.lockscreenhd.wallpapers.fragments;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltator.lockscreenhd.wallpapers.R;

/**
 * Full-screen, non-cancelable dialog that shows a progress bar and a "processing" text.
 */

public class ProgressDialogFragment extends DialogFragment {

    private static final String TAG = "ProgressDialogFragment";
    protected ProgressBar progressBar;
    protected TextView percentText;
    /**
     * Window dim ranges from 0 for no dimming to 1 for fully opaque, and 0.9 leaves the content
     * behind only faintly visible.
     */
    private float dimAmount = 0.9f;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.progress_saving_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps the display from sleeping while the dialog is open.
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Window.setDimAmount marks the amount as set, so installing the content view keeps it
        // instead of putting the theme's amount back.
        window.setDimAmount(dimAmount);
        // The dim amount takes effect only when FLAG_DIM_BEHIND is set.
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // A transparent background leaves only the layout's own views drawn over the dim.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(windowParams);
        // Neither the back key nor a touch outside the dialog can close it; only code can dismiss
        // it.
        this.setCancelable(false);
        progressBar = getView().findViewById(R.id.progress);
        percentText = getView().findViewById(R.id.percent_tv);
        percentText.setText(R.string.processing);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window size is set on every resume, after the dialog is shown, so the window fills
        // the screen in both directions.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
    }

    /**
     * The value is read only in onViewCreated, so calling this afterwards does not change a window
     * that is already showing.
     */
    public void setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

}
