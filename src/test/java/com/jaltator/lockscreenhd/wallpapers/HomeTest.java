/*
 * Home screen tests. Each one starts the main activity through AppDriver, taps a row or a toolbar
 * menu item, and checks the result: stored preferences, the lock service started or stopped, the
 * overlay settings screen requested, the toolbar icon and tone, or the store intents. The
 * more-apps test serves files from the stubs/feed directory over a local HTTP server on port 8765,
 * so the app's feed request is answered locally.
 */
package com.jaltator.lockscreenhd.wallpapers;

import static com.jaltator.lockscreenhd.wallpapers.AppDriver.app;
import static com.jaltator.lockscreenhd.wallpapers.AppDriver.click;
import static com.jaltator.lockscreenhd.wallpapers.AppDriver.shown;
import static com.jaltator.lockscreenhd.wallpapers.AppDriver.startMain;
import static com.jaltator.lockscreenhd.wallpapers.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jaltator.lockscreenhd.wallpapers.activities.Activity_Main;
import com.jaltator.lockscreenhd.wallpapers.controller.AppPrefs;
import com.jaltator.lockscreenhd.wallpapers.controller.LockScreenService;
import com.jaltator.lockscreenhd.wallpapers.fragments.HomeFragment;
import com.jaltator.lockscreenhd.wallpapers.fragments.ModernPasscodeSetup;
import com.jaltator.lockscreenhd.wallpapers.settings.LockSettings;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void lockIsEnabledOnlyOnceAPasscodeIsSavedAndDisabledWhenTurnedOff() {
        Activity_Main main = startMain(true);
        click(main.findViewById(R.id.root), R.id.enable_btn);
        ModernPasscodeSetup setup = (ModernPasscodeSetup) shown(main);
        assertFalse(AppPrefs.isLockEnabled(main));
        // Opening setup must neither enable the lock nor start the service before a passcode is
        // saved.
        assertNull(shadowOf(app()).getNextStartedService());

        // The passcode is typed twice, as entry and confirmation; only a match saves it and
        // returns home.
        type(setup.getView(), "1234");
        type(setup.getView(), "1234");
        assertTrue(shown(main) instanceof HomeFragment);
        assertEquals("1234", AppPrefs.getPasscode(main));
        assertTrue(AppPrefs.isLockEnabled(main));
        // getNextStartedService consumes the start, and the later stop check reads a separate
        // queue of stopped services.
        assertEquals(LockScreenService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertTrue(((CheckBox) main.findViewById(R.id.enable_btn).findViewById(R.id.switch_btn)).isChecked());

        click(main.findViewById(R.id.root), R.id.enable_btn);
        assertFalse(AppPrefs.isLockEnabled(main));
        assertEquals(LockScreenService.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void overlayPermissionIsAskedUntilGiven() {
        // With overlays refused, the app asks for the overlay settings screen at start.
        ShadowSettings.setCanDrawOverlays(false);
        Activity_Main main = startMain(true);
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        // A cancelled result while overlays are still refused makes the app ask again.
        shadowOf(main).receiveResult(ask, Activity.RESULT_CANCELED, null);
        ask = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());

        // Once overlays are allowed, the same cancelled result ends the asking, so no further
        // request is queued.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void slideUnlockRowTogglesTheSetting() {
        Activity_Main main = startMain(true);
        click(main.findViewById(R.id.root), R.id.slide_unlock_btn);
        assertTrue(AppPrefs.isSlideUnlockEnabled(main));
        click(main.findViewById(R.id.root), R.id.slide_unlock_btn);
        assertFalse(AppPrefs.isSlideUnlockEnabled(main));
    }

    @Test
    public void soundMenuSwitchesIconSettingAndRowClickSound() {
        Activity_Main main = startMain(true);
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // Sound starts on; each menu tap flips it in the prefs, in LockSettings.soundEnabled and
        // in the icon.
        assertSound(main, menu, true, R.drawable.ic_notifications_active_black_24dp);
        menu.performIdentifierAction(R.id.action_sound, 0);
        assertSound(main, menu, false, R.drawable.ic_notifications_off_black_24dp);
        menu.performIdentifierAction(R.id.action_sound, 0);
        assertSound(main, menu, true, R.drawable.ic_notifications_active_black_24dp);
    }

    private static void assertSound(Activity_Main main, Menu menu, boolean on, int icon) {
        assertEquals(on, AppPrefs.isSoundEnabled(main));
        assertEquals(on, LockSettings.soundEnabled);
        assertEquals(icon, shadowOf(menu.findItem(R.id.action_sound).getIcon()).getCreatedFromResId());
        // Counting tones around one row click shows whether clicks play sound: one more tone when
        // on, none when off.
        int tones = ShadowToneGenerator.getPlayedTones().size();
        click(main.findViewById(R.id.root), R.id.style_btn);
        assertEquals(tones + (on ? 1 : 0), ShadowToneGenerator.getPlayedTones().size());
        // Back leaves the style screen, so the next round starts from home with the same views.
        main.onBackPressed();
        AppDriver.idle();
    }

    @Test
    public void rateOpensTheStoreListing() {
        Activity_Main main = startMain(true);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_rate, 0);
        Intent store = AppDriver.lastStarted();
        // The rate item's intent is the last one started and opens the store page for the app's
        // own package name.
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
    }

    /**
     * The more-apps grid shows the feed served from stubs/feed, and a tap opens that app's
     * store listing.
     */
    @Test
    public void moreAppsGridShowsTheFeed() throws Exception {
        // The port is fixed; if another process holds it, create throws before the test starts.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        server.createContext("/", exchange -> {
            // Maps each request path onto a file under stubs/feed; a missing file makes
            // readAllBytes throw inside the handler.
            byte[] body = Files.readAllBytes(new File("stubs/feed" + exchange.getRequestURI().getPath()).toPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Activity_Main main = startMain(true);
            RecyclerView grid = main.findViewById(R.id.recycler_view);
            // The feed ends on another thread, so the test polls until the adapter is set and at
            // least one row is laid out.
            AppDriver.idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
            // The stub feed holds four apps; the first is titled Clock Widget, and tapping it
            // opens its package in the store.
            assertEquals(4, grid.getAdapter().getItemCount());
            assertEquals("Clock Widget", ((TextView) grid.getChildAt(0).findViewById(R.id.title)).getText().toString());
            grid.getChildAt(0).performClick();
            assertEquals("market://details?id=com.example.clockwidget",
                    AppDriver.lastStarted().getDataString());
            main.findViewById(R.id.new_app_btn).performClick();
            // Only the action of the new_app_btn intent is checked.
            assertEquals(Intent.ACTION_VIEW, AppDriver.lastStarted().getAction());
        } finally {
            // stop(0) shuts the server down at once, also after a failed assertion.
            server.stop(0);
        }
    }
}
