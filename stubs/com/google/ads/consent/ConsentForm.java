// Stand-in for the consent SDK's form: nothing is loaded or shown.
package com.google.ads.consent;

import android.content.Context;

import java.net.URL;

public class ConsentForm {

    public void a() {
    }

    public void b() {
    }

    public static class Builder {
        /**
         * The constructor ignores its context and privacy URL, whereas the consent SDK's builder
         * keeps both for the form it builds.
         */
        public Builder(Context context, URL privacyUrl) {
        }

        public Builder withListener(ConsentFormListener listener) {
            return this;
        }

        public Builder a() {
            return this;
        }

        public Builder b() {
            return this;
        }

        public ConsentForm d() {
            return new ConsentForm();
        }
    }
}
