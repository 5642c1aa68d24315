/*
 * Runs the same three-step change-passcode flow as the classic screen. Here input arrives as whole
 * submissions from a CompactPasscodeController rather than from text changes. onViewCreated
 * creates the controller through the overridable createController and routes onTextSubmitted to
 * handlePasscode. handlePasscode verifies the current passcode, records the new one, then saves it
 * once the confirmation matches. setStep resets the controller and the title together each time
 * the step changes.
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
import com.jaltator.lockscreenhd.wallpapers.controller.compact.CompactPasscodeController;
import com.jaltator.lockscreenhd.wallpapers.utils.DeviceUtils;

/**
 * Change passcode screen that takes the passcode through a passcode controller.
 */

public class ModernPasscodeSetup extends PasscodeSetupFragment {

    private static final long DELAY_MILLIS = 200;

    private TextView titleText;

    private CompactPasscodeController passcodeController;

    private StringBuilder enteredDigits = new StringBuilder();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.change_passcode_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleText = view.findViewById(R.id.title);

        // This cast requires createController, including any override in a subclass, to return a
        // CompactPasscodeController.
        passcodeController = (CompactPasscodeController) createController();
        // Only submissions matter here; the controller decides when text counts as submitted.
        // Changes, clears and slot taps are ignored.
        passcodeController.setPasscodeListener(new PasscodeController.PasscodeListener() {
            @Override
            public void onTextChanged(String text) {
            }

            @Override
            public void onTextCleared(String text) {
            }

            @Override
            public void onTextSubmitted(String text) {
                handlePasscode(text);
            }

            @Override
            public void onSlotSelected(int slotNum) {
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

    @Override
    protected void setStep(int step) {
        this.step = step;
        // Each step starts from an empty entry, so input from the previous step can't carry over.
        passcodeController.reset();
        updateTitle();
    }

    private void handlePasscode(String passcode) {
        // Cleared at the start of every submission, whatever the step.
        enteredDigits = new StringBuilder();
        switch (step) {
            case 1: // checking the current passcode
                String curPw = AppPrefs.getPasscode(getActivity());
                // Only the typed text is trimmed, so " 1234" matches a stored "1234".
                if (passcode.trim().equals(curPw))
                    setStep(2);
                else {
                    DeviceUtils.hideKeyboard(getActivity());
                    DeviceUtils.showToast(getActivity(), R.string.error_old_password);
                    // A wrong current passcode keeps step 1 and its title and only empties the
                    // entry.
                    passcodeController.reset();
                }
                break;
            case 2: // new passcode entered
                // Kept in the inherited firstPasscode for the comparison in step 3.
                firstPasscode = passcode;
                setStep(3);
                break;
            case 3: // confirmation entered
                if (passcode.trim().equals(firstPasscode)) {
                    // The untrimmed submission is what gets saved.
                    AppPrefs.savePasscode(passcode, getActivity());
                    // popBackStack is asynchronous, so getActivity() still returns the activity
                    // when the toast is shown after it.
                    getFragmentManager().popBackStack();
                    if (pendingCallback != null) {
                        pendingCallback.onPasscodeSet(passcode);
                        // Cleared so the callback runs at most once per successful change.
                        pendingCallback = null;
                    }
                    DeviceUtils.showToast(getActivity(), R.string.msg_change_password_successfully);
                } else {
                    DeviceUtils.hideKeyboard(getActivity());
                    DeviceUtils.showToast(getActivity(), R.string.error_new_password_not_match);
                    // A mismatch restarts at step 2, so both entries must be typed again.
                    setStep(2);
                }
                break;
        }
    }

    /**
     * Update title text that tell users they are entering a new passcode or passcode confirmation.
     */
    private void updateTitle() {
        // Any step outside 1 to 3 leaves the title unchanged.
        switch (step) {
            case 1:
                titleText.setText(R.string.text_07);
                break;
            case 2:
                titleText.setText(R.string.text_05);
                break;
            case 3:
                titleText.setText(R.string.text_06);
                break;
        }
    }

    @Override
    protected PasscodeController createController() {
        // Uses getView(), so this may be called only after onCreateView has returned a view.
        return new CompactPasscodeController(getActivity(), getView());
    }
}
