// Stand-in for the ads helper's SDK start: there is no SDK to start.
package com.ads.helper;

import android.content.Context;

public final class AdsInitializer {

    public static void init(Context context) {
    }
}
