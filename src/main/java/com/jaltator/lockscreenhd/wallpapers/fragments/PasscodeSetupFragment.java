/*
 * Holds the state shared by the passcode change screens: the current step, the expected length,
 * the first entry of the new passcode for the confirm step, and the callback told once the
 * passcode is saved. onCreate picks the starting step from whether a passcode is stored, and
 * subclasses move through the steps with setStep.
 */
package com.jaltator.lockscreenhd.wallpapers.fragments;

import android.os.Bundle;

import com.jaltator.lockscreenhd.wallpapers.controller.AppPrefs;
import com.jaltator.lockscreenhd.wallpapers.controller.compact.CompactPasscodeController;

/**
 * Base of the change passcode screens. Step 1 checks the current passcode, 2 takes the new one,
 * 3 confirms it; with no passcode stored the screen starts at step 2.
 */
public abstract class PasscodeSetupFragment extends PasscodeBaseFragment {

    /**
     * Told once, with the new passcode, when it has been saved.
     */
    public interface PasscodeListener {
        void onPasscodeSet(String passcode);
    }

    protected int step;
    /**
     * Taken from the keypad, so both agree on when an entry is complete.
     */
    protected int passcodeLength = CompactPasscodeController.PASSCODE_LENGTH;
    protected String firstPasscode;
    protected PasscodeListener pendingCallback;

    public void setListener(PasscodeListener listener) {
        pendingCallback = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored passcode is read only once, on creation.
        step = AppPrefs.getPasscode(getActivity()) == null ? 2 : 1;
    }

    protected abstract void setStep(int step);
}
