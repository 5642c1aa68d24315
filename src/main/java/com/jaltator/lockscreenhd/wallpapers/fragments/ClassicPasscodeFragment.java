/*
 * Shows the classic passcode screen in preview mode by inflating the classic layout, making the
 * date/time and indicator views visible, and handing the view to a ClassicPasscodeController.
 * onViewCreated destroys any earlier controller before creating a new one, because the view can be
 * rebuilt while the fragment instance lives on. onDestroy releases the current controller.
 */
package com.jaltator.lockscreenhd.wallpapers.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltator.lockscreenhd.wallpapers.R;
import com.jaltator.lockscreenhd.wallpapers.controller.PasscodeController;
import com.jaltator.lockscreenhd.wallpapers.controller.standard.ClassicPasscodeController;

public class ClassicPasscodeFragment extends PasscodeBaseFragment {
	ClassicPasscodeController passcodeController;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.core_passcode_layout_classic, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getView().findViewById(R.id.datetime_layout).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.idicator).setVisibility(View.VISIBLE);
		if (passcodeController != null) passcodeController.destroy();
		passcodeController = (ClassicPasscodeController) createController();
		// Set right after creation so the controller runs as a preview.
		passcodeController.setPreviewMode(true);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		passcodeController.destroy();
	}

	@Override
	protected PasscodeController createController() {
		// Reads getView(), so it only works once the view exists; onViewCreated is where it is
		// called.
		return new ClassicPasscodeController(getActivity(), getView());
	}
}
