/*
 * Reuses the ModernPasscodeSetup flow with a DefaultPasscodeController in place of the compact
 * one, and loads a banner ad into the layout's fl_ad_banner container. super.onViewCreated obtains
 * its controller by calling this class's createController override.
 */
package com.jaltator.lockscreenhd.wallpapers.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adlib.ads.BannerAdLoader;
import com.jaltator.lockscreenhd.wallpapers.R;
import com.jaltator.lockscreenhd.wallpapers.controller.PasscodeController;
import com.jaltator.lockscreenhd.wallpapers.controller.standard.DefaultPasscodeController;

/**
 * Variant of {@link ModernPasscodeSetup} that is driven by a {@link DefaultPasscodeController}.
 */

public class IphonePasscodeSetup extends ModernPasscodeSetup {


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the same layout as the parent class, so the parent's view lookups for the title
        // and the controller still find their views.
        return inflater.inflate(R.layout.change_passcode_layout, container, false);
    }

    @Override
    protected PasscodeController createController() {
        return new DefaultPasscodeController(getActivity(), getView());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //load ad
        setupAdBanner(view);
    }

    /**
     * The parent's setupAdBanner is private, so this class keeps its own copy.
     */
    private void setupAdBanner(View view) {
        FrameLayout adContainer = view.findViewById(R.id.fl_ad_banner);
        BannerAdLoader adLoader = new BannerAdLoader(getContext(), adContainer);
        adLoader.setAdSize(com.google.android.gms.ads.d.i).setAdUnitId(getString(R.string.ba_ad)).load();
    }


}
