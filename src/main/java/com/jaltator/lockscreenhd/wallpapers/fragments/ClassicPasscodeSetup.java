/*
 * Runs a three-step change-passcode flow on a PassCodeView. Step 1 checks the typed passcode
 * against the one stored in AppPrefs. Step 2 records the new passcode, and step 3 asks for it
 * again to confirm. On a match it saves the passcode, pops this fragment and notifies
 * pendingCallback once. The inherited step field drives both the title text and how each finished
 * entry is handled, and setStep changes it together with the view and the title.
 */
package com.jaltator.lockscreenhd.wallpapers.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adlib.ads.BannerAdLoader;
import com.jaltator.lockscreenhd.wallpapers.R;
import com.jaltator.lockscreenhd.wallpapers.controller.AppPrefs;
import com.jaltator.lockscreenhd.wallpapers.controller.PasscodeController;
import com.jaltator.lockscreenhd.wallpapers.controller.standard.ClassicPasscodeController;
import com.jaltator.lockscreenhd.wallpapers.utils.DeviceUtils;

import in.arjsna.passcodeview.PassCodeView;

/**
 * Change passcode screen that takes the passcode through a PassCodeView.
 */

public class ClassicPasscodeSetup extends PasscodeSetupFragment {


    private TextView titleText;
    private PassCodeView passcodeView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.change_passcode_layout_ver2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleText = view.findViewById(R.id.title);
        // These views are looked up after super.onViewCreated and before the listener and
        // updateTitle run, because both of those use them.
        passcodeView = view.findViewById(R.id.passcode_view);
        // The callback receives the full current text on every change.
        passcodeView.setOnTextChangeListener(new PassCodeView.b_2() {
            @Override
            public void a(String text) {
                // Only a complete entry is handled. With passcodeLength 4, for example, "12" is
                // ignored and "1234" goes to handlePasscode.
                if (text.length() == passcodeLength) handlePasscode(text);
            }
        });
        updateTitle();
        //load ad
        setupAdBanner(view);
    }

    private void setupAdBanner(View view) {
        FrameLayout adContainer = view.findViewById(R.id.fl_ad_banner);
        BannerAdLoader adLoader = new BannerAdLoader(getContext(), adContainer);
        adLoader.setAdSize(com.google.android.gms.ads.d.i).setAdUnitId(getString(R.string.ba_ad)).load();
    }

    /**
     * Update title text that tell users they are entering a new passcode or passcode confirmation.
     */
    private void updateTitle() {
        // Any step outside 1 to 3 leaves the title unchanged.
        switch (step) {
            case 1: // entering the current passcode
                titleText.setText(R.string.text_07);
                break;
            case 2: // entering the new passcode
                titleText.setText(R.string.text_05);
                break;
            case 3: // confirming the new passcode
                titleText.setText(R.string.text_06);
                break;
        }
    }

    /**
     * Handle new passcode after users finish entering it. Check if passcode matches with passcode
     * or not.  If not, prompt an error message and setup passcode confirmation if necessary.
     */
    private void handlePasscode(String passcode) {
        switch (step) {
            case 1:
                String curPw = AppPrefs.getPasscode(getActivity());
                // Only the typed text is trimmed, so " 1234" matches a stored "1234".
                if (passcode.trim().equals(curPw))
                    setStep(2);
                else {
                    DeviceUtils.hideKeyboard(getActivity());
                    DeviceUtils.showToast(getActivity(), R.string.error_old_password);
                    // On a wrong current passcode the step stays at 1 and the title stays the
                    // same; only passcodeView.a() is called.
                    passcodeView.a();
                }
                break;
            case 2:
                // Keeps the new passcode in the inherited firstPasscode so that step 3 can compare
                // the confirmation against it.
                firstPasscode = passcode;
                setStep(3);
                break;
            case 3:
                if (passcode.trim().equals(firstPasscode)) {
                    // The untrimmed entry is what gets saved.
                    AppPrefs.savePasscode(passcode, getActivity());
                    DeviceUtils.showToast(getActivity(), R.string.msg_change_password_successfully);
                    getFragmentManager().popBackStack();
                    // The callback is cleared after use, so it fires at most once for each
                    // successful change.
                    if (pendingCallback != null) {
                        pendingCallback.onPasscodeSet(passcode);
                        pendingCallback = null;
                    }
                } else {
                    DeviceUtils.hideKeyboard(getActivity());
                    DeviceUtils.showToast(getActivity(), R.string.error_new_password_not_match);
                    // A mismatch returns to step 2, so the user enters both the new passcode and
                    // its confirmation again.
                    setStep(2);
                }
                break;
        }
    }

    @Override
    protected void setStep(int step) {
        // The step is assigned first because updateTitle reads it.
        this.step = step;
        passcodeView.a();
        updateTitle();
    }

    @Override
    protected PasscodeController createController() {
        // Built on getView(), which is null before onCreateView returns, so this only works once
        // the view exists.
        return new ClassicPasscodeController(getActivity(), getView());
    }
}
