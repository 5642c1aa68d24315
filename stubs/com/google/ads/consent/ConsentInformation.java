// Stand-in for the consent SDK's consent information: with no network the update always fails,
// and the answer arrives later on the main thread, as the real one does.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    public static ConsentInformation getInstance(Context context) {
        // This stub makes a new object on every call, unlike the consent SDK, which returns one
        // shared instance.
        return new ConsentInformation();
    }

    public boolean h() {
        return false;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailedToUpdateConsentInfo("no network");
            }
        });
    }
}
