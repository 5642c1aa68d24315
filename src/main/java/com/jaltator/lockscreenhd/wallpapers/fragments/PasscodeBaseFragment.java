/*
 * Base for passcode fragments, each of which supplies its own PasscodeController through
 * createController.
 */
package com.jaltator.lockscreenhd.wallpapers.fragments;

import android.support.v4.app.Fragment;

import com.jaltator.lockscreenhd.wallpapers.controller.PasscodeController;

public abstract class PasscodeBaseFragment extends Fragment {
	protected abstract PasscodeController createController();
}
