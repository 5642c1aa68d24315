/*
 * Shows a passcode pad in a fragment whose controller comes from createController, overridden from
 * PasscodeBaseFragment to return a DefaultPasscodeController over this fragment's view. An earlier
 * controller is released before a new one replaces it, and onDestroy releases the current one.
 */
package com.jaltator.lockscreenhd.wallpapers.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltator.lockscreenhd.wallpapers.R;
import com.jaltator.lockscreenhd.wallpapers.controller.PasscodeController;
import com.jaltator.lockscreenhd.wallpapers.controller.standard.DefaultPasscodeController;

public class PasscodeFragment extends PasscodeBaseFragment{

    PasscodeController passcodeController;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.core_passcode_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (passcodeController != null) passcodeController.release();
        // getView is already set once onViewCreated runs, so createController builds the
        // controller on the inflated layout.
        passcodeController = createController();
        passcodeController.init(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        passcodeController.release();
    }

    @Override
    protected PasscodeController createController() {
        return new DefaultPasscodeController(getActivity(), getView());
    }
}
