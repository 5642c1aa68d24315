// Stand-in for the ad library's banner loader: loads and shows nothing.
package com.adlib.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.d;

public class BannerAdLoader {

    public BannerAdLoader(Context context, FrameLayout container) {
    }

    public BannerAdLoader setAdSize(d adSize) {
        return this;
    }

    public BannerAdLoader setAdUnitId(String adUnitId) {
        return this;
    }

    public void load() {
    }
}
