// Stand-in for the ads helper's native exit ad: loads and shows nothing.
package com.ads.helper;

import android.app.Activity;

public class NativeAdLoader {

    public NativeAdLoader(Activity activity, String adUnitId, boolean preload, Runnable onExit) {
    }
}
