/*
 * Hosts a compact passcode pad in a fragment. The view is inflated from core_passcode_layout, and
 * once it exists a CompactPasscodeController is built over it and initialised with true. An
 * earlier controller is released before a new one replaces it, and onDestroy releases the current
 * one.
 */
package com.jaltator.lockscreenhd.wallpapers.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltator.lockscreenhd.wallpapers.R;
import com.jaltator.lockscreenhd.wallpapers.controller.PasscodeController;
import com.jaltator.lockscreenhd.wallpapers.controller.compact.CompactPasscodeController;

public class LockPasscodeFragment extends Fragment{

    PasscodeController passcodeController;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.core_passcode_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Releases the previous controller when the view is created again, for example after
        // returning from the back stack.
        if (passcodeController != null) passcodeController.release();
        passcodeController = new CompactPasscodeController(getActivity(), getView());
        passcodeController.init(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        passcodeController.release();
    }
}
