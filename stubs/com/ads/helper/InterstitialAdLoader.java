// Stand-in for the ads helper's full-screen ad: loads and shows nothing.
package com.ads.helper;

import android.app.Activity;

public class InterstitialAdLoader {

    public InterstitialAdLoader(Activity activity) {
    }

    public InterstitialAdLoader setAdUnitId(String adUnitId) {
        return this;
    }

    public InterstitialAdLoader setAutoShow(boolean autoShow) {
        return this;
    }

    public void load() {
    }

    public void show() {
    }
}
