// Stand-in for the ads helper's configuration: nothing is bought, so ads stay on.
package com.ads.helper;

public final class AdsConfig {

    public static boolean isAdFree() {
        return false;
    }
}
