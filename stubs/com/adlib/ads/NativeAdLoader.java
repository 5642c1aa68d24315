// Stand-in for the ad library's native ad loader: loads and shows nothing.
package com.adlib.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdLoader {

    public void load() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setContainer(FrameLayout container) {
            return this;
        }

        public Builder setLayout(int layoutId) {
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            return this;
        }

        public NativeAdLoader build() {
            return new NativeAdLoader();
        }
    }
}
