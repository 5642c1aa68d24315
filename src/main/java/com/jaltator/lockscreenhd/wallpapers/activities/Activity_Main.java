/*
 * Main screen that, on creation, starts push notifications and the rating prompt, asks for storage
 * and phone-state permissions, sets up interstitial, native and banner ads, shows the home
 * fragment, then runs an ad-consent check that may reload the banner. The interstitial is loaded
 * once here and is shown only when other code calls showInterstitial. The exit handler and the
 * native-ad callback both end in closeActivity. The banner first loads with a plain request and is
 * reloaded once consent is known, with an "npa" extra unless the answer was personalized. An
 * activity result carrying the overlay request code reruns the permission check.
 */
package com.jaltator.lockscreenhd.wallpapers.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ads.helper.AdsConfig;
import com.ads.helper.AdsInitializer;
import com.ads.helper.DialogHelper;
import com.ads.helper.InterstitialAdLoader;
import com.ads.helper.NativeAdLoader;
import com.jaltator.lockscreenhd.wallpapers.R;
import com.jaltator.lockscreenhd.wallpapers.fragments.HomeFragment;
import com.apprater.core.AppRater;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.onesignal.OneSignal;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class Activity_Main extends AppCompatActivity {

    private static final String TAG = "Activity_Main";

    /**
     * Request code handed to the permission-denied dialog helper.
     */
    private static final int REQUEST_PERMISSION_DENIED = 112;
    /**
     * The only request code onActivityResult checks; a result with it repeats the permission
     * request.
     */
    private static final int REQUEST_OVERLAY_PERMISSION = 222;

    /**
     * Found in the layout during onCreate; loaded once with a plain request and possibly again
     * from the consent callback.
     */
    private AdView bannerAd;
    /**
     * Built with auto-show off, so it appears only when showInterstitial calls show.
     */
    private InterstitialAdLoader interstitialAd;
    /**
     * Stays null when the user is ad-free, because it is only built inside that check.
     */
    private NativeAdLoader nativeAd;

    /**
     * Held as a field so the listener passed into its own builder can reach the form once it is
     * built.
     */
    private ConsentForm consentForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Push notifications that arrive while the app is in front are shown as system
        // notifications.
        OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).c(true).init();

        // The launch is counted before the prompt check, and the config is set after that check.
        AppRater.trackLaunch(this);
        AppRater.showIfNeeded(this);
        AppRater.init(new AppRater.Config(0, 1));


        // Runs the runtime permission check; if not everything is granted, a dialog appears that
        // finishes the activity.
        requestPermissions();

        // Exiting through the dialog helper goes through closeActivity.
        DialogHelper.registerExitHandler(this, () -> {
            closeActivity();
        });


        // The native ad's callback also closes the activity, so ad-free users get neither the ad
        // nor that exit path.
        if (!AdsConfig.isAdFree()) {

            nativeAd = new NativeAdLoader(this, getString(R.string.native_ad), true, () -> {
                closeActivity();
            });
        }
        // The ads SDK is initialised before the interstitial is created and loaded.
        AdsInitializer.init(this);
        interstitialAd = new InterstitialAdLoader(this).setAdUnitId(getString(R.string.full_ad)).setAutoShow(false);

        interstitialAd.load();

        // The layout is inflated a second time, so the banner found below comes from this
        // inflation.
        setContentView(R.layout.activity_main);

        // Only on a fresh start; after recreation the fragment manager restores the existing
        // HomeFragment, and replacing it again would rebuild it needlessly.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.root, new HomeFragment()).commit();
        }

        // The first banner request carries no consent extras; the consent callback below may
        // replace it.
        bannerAd = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);


        // The consent status arrives asynchronously, after onCreate has returned.
        ConsentInformation consentInformation = ConsentInformation.getInstance(getApplicationContext());
        String[] publisherIds = {"pub-"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                if(ConsentInformation.getInstance(getApplicationContext()).h()){
                    // When the user has already answered either way, no form is shown and the
                    // banner loads again with that answer. Any other status loads the consent form.
                    if(consentStatus== ConsentStatus.PERSONALIZED||consentStatus==ConsentStatus.NON_PERSONALIZED) {
                        // For a personalized answer the extras stay empty; otherwise they carry
                        // npa=1, the AdMob flag for non-personalized ads.
                        Bundle extras = new Bundle();
                        if (consentStatus != ConsentStatus.PERSONALIZED) extras.putString("npa", "1");
                        bannerAd.loadAd(new AdRequest
                                .Builder()
                                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                .build());

                    }else{
                        // If the URL cannot be built, the stack trace is printed and the builder
                        // receives null.
                        URL privacyUrl = null;
                        try {
                            privacyUrl = new URL("https://privacy.example/policy");
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        consentForm = new ConsentForm.Builder(Activity_Main.this, privacyUrl)
                                .withListener(new ConsentFormListener() {
                                    @Override
                                    public void a() {
                                        // The stored field is used here, so consentForm must
                                        // already be assigned when the listener's a callback
                                        // fires.
                                        consentForm.b();
                                    }

                                    @Override
                                    public void onConsentFormError(String errorDescription) {
                                        // Consent form error.
                                    }

                                    @Override
                                    public void b() {
                                    }

                                    @Override
                                    public void onConsentFormClosed(ConsentStatus status, Boolean userPrefersAdFree) {
                                        // Consent form was closed: the banner loads again with the
                                        // chosen status; anything but personalized asks for npa.
                                        Bundle extras = new Bundle();
                                        if (status != ConsentStatus.PERSONALIZED) extras.putString("npa", "1");
                                        bannerAd.loadAd(new AdRequest.Builder()
                                                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                                .build());
                                    }
                                })
                                .a()
                                .b()
                                .d();


                        // a is called only after the builder's result is stored in consentForm,
                        // which the listener depends on.
                        consentForm.a();
                    }
                }
            }

                @Override
                public void onFailedToUpdateConsentInfo(String errorDescription){
                    // User's consent status failed to update.
                }

        });

    }

    /**
     * Single exit path shared by the exit handler and the native-ad callback.
     */
    private void closeActivity() {
        finish();
    }

    /**
     * The three permissions are requested together, and the denial dialog appears only when the
     * report shows that not all were granted.
     */
    private void requestPermissions() {
        Dexter.withActivity(Activity_Main.this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (!report.areAllPermissionsGranted()) {
                            showPermissionDeniedDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // The request continues without showing a rationale, so the system prompt
                        // appears again directly.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    private void showPermissionDeniedDialog() {
        // Any click on the dialog finishes the activity.
        DialogHelper.showPermissionDialog(this, REQUEST_PERMISSION_DENIED, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Activity_Main.this.finish();
            }
        });
    }


    /**
     * With forced true the interstitial is shown on every call; otherwise only when the current
     * time in milliseconds is divisible by 3, roughly one call in three (1000002 shows, 1000003
     * does not). The null checks cover calls made before onCreate.
     */
    public void showInterstitial(boolean forced) {
        if (forced) {
            if (interstitialAd != null) {
                interstitialAd.show();
            }
        } else if (System.currentTimeMillis() % 3 == 0) {
            if (interstitialAd != null) {
                interstitialAd.show();
            }
        }

    }

    /**
     * Shows the helper's dialog through this activity's fragment manager.
     */
    public void showDialog() {
        DialogHelper.showDialog(getSupportFragmentManager());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code only reaches super.
        if (requestCode == REQUEST_OVERLAY_PERMISSION) {
            requestPermissions();
        }
    }
}
