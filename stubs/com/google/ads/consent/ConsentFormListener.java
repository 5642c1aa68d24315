// Stand-in for the consent SDK's form listener, under the names the app calls it by.
package com.google.ads.consent;

public interface ConsentFormListener {
    void a();

    void onConsentFormError(String errorDescription);

    void b();

    void onConsentFormClosed(ConsentStatus status, Boolean userPrefersAdFree);
}
