/*
 * Drives the app under Robolectric for the tests. startMain builds the launcher activity, then
 * finds and builds the permission activity it started and settles its request. The other helpers
 * read the shadow application's queue of started activities, run the main looper and tap views.
 * Helpers that touch views call idle() afterwards, so posted work such as fragment transactions
 * has run before a test asserts. The started-activity queue is shared: nextStarted and lastStarted
 * both consume it, so a later call sees only intents started after the earlier read.
 */
package com.jaltator.lockscreenhd.wallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltator.lockscreenhd.wallpapers.activities.Activity_Main;
import com.karumi.dexter.DexterActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Starts the app as Android would (TheApplication from the manifest, then the launcher
 * Activity_Main) and answers what it asks of the system.
 */
final class AppDriver {

    /**
     * These are granted all at once, or denied together in one result array of the same length.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    private AppDriver() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Launches Activity_Main and answers its runtime permission request (through Dexter's
     * activity) with grant or denial.
     */
    static Activity_Main startMain(boolean grant) {
        // Granting has to happen before the activity is built, because the shadow application
        // answers the permission checks.
        if (grant) shadowOf(app()).grantPermissions(PERMISSIONS);
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        // Robolectric starts no activity by itself, so the permission activity is built by hand
        // from the intent left in the started queue.
        Intent dexter = nextStarted(DexterActivity.class);
        DexterActivity permissions = Robolectric.buildActivity(DexterActivity.class, dexter).setup().get();
        if (!grant) {
            int[] denied = new int[PERMISSIONS.length];
            Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
            // Replies to the request code the permission activity last used, with every permission
            // denied.
            permissions.onRequestPermissionsResult(
                    shadowOf(permissions).getLastRequestedPermission().requestCode, PERMISSIONS, denied);
        }
        idle();
        return main;
    }

    /**
     * @return the next started activity's intent for the given class, skipping others
     */
    static Intent nextStarted(Class<?> activity) {
        Intent intent;
        do {
            // Each read removes the intent from the queue, so skipped intents are lost; null means
            // the queue ran dry without a match.
            intent = shadowOf(app()).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null
                || !intent.getComponent().getClassName().equals(activity.getName())));
        return intent;
    }

    static Intent lastStarted() {
        Intent last = null;
        // Drains the queue and keeps the last intent, or null when none was started.
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) last = next;
        return last;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for work that ends on another thread.
     */
    static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds; on timeout it returns without failing
        // and leaves that to the test's own assertions.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    static Fragment shown(Activity_Main main) {
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.root);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /**
     * Taps the keypad keys tagged with the digits of code.
     */
    static void type(View root, String code) {
        for (char digit : code.toCharArray()) {
            root.findViewWithTag(String.valueOf(digit)).performClick();
        }
        idle();
    }

    /**
     * Robolectric's text toasts have no view; Android gives one to apps that target below 30,
     * as this one does, and ChangeWallpaperFragment styles it.
     */
    @Implements(Toast.class)
    public static class ToastWithView extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, int resId, int duration) {
            // Builds the toast from the resolved string and gives it a TextView, so code that
            // reads or styles the toast's view finds one.
            Toast toast = ShadowToast.makeText(context, context.getString(resId), duration);
            toast.setView(new TextView(context));
            return toast;
        }
    }
}
