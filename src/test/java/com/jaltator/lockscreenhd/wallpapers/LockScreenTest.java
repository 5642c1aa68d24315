/*
 * Lock screen tests. setUp stores passcode 1234, turns the lock on and picks an asset wallpaper.
 * Each test then opens LockScreenActivity or starts LockScreenService and drives it with system
 * broadcasts, keypad taps and a local lock command. The keypad lives in an extra window added
 * through the window manager, which overlay() finds among the shadow window manager's views. Every
 * lock a test opens is kept in locks and destroyed in tearDown, which then checks that the static
 * isLocked flag is cleared, so no test carries a locked state into the next.
 */
package com.jaltator.lockscreenhd.wallpapers;

import static com.jaltator.lockscreenhd.wallpapers.AppDriver.app;
import static com.jaltator.lockscreenhd.wallpapers.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltator.lockscreenhd.wallpapers.activities.LockScreenActivity;
import com.jaltator.lockscreenhd.wallpapers.controller.AppPrefs;
import com.jaltator.lockscreenhd.wallpapers.controller.LockScreenService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenTest {

    @Before
    public void setUp() {
        AppPrefs.savePasscode("1234", app());
        AppPrefs.enableLock(app());
        AppPrefs.setWallpaper("assets://wallpaper/s3.jpg", app());
    }

    /**
     * Controllers of the locks still open; a test that destroys one itself removes it from the
     * list first.
     */
    private final List<ActivityController<LockScreenActivity>> locks = new ArrayList<>();

    private LockScreenActivity lock() {
        locks.add(Robolectric.buildActivity(LockScreenActivity.class).setup());
        // setup runs the activity up to resumed and visible, so its overlay window is there when
        // this returns.
        return locks.get(locks.size() - 1).get();
    }

    /**
     * Closes the locks a test opened, as Android does once they finish.
     */
    @After
    public void tearDown() {
        for (ActivityController<LockScreenActivity> lock : locks) lock.destroy();
        assertFalse(LockScreenActivity.isLocked);
    }

    @Test
    public void serviceOpensTheLockWhenTheScreenGoesOff() {
        // startCommand(0, 1) runs onStartCommand with no flags and start id 1, after which the
        // service reacts to screen-off broadcasts.
        Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        Intent lock = AppDriver.nextStarted(LockScreenActivity.class);
        assertNotNull(lock);
        // The lock is started from a service, which needs the new-task flag.
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // With isLocked already set, a second screen-off must start nothing; the flag is reset at
        // once so tearDown's check still holds.
        LockScreenActivity.isLocked = true;
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        LockScreenActivity.isLocked = false;
        assertNull(AppDriver.nextStarted(LockScreenActivity.class));
    }

    @Test
    public void rightPasscodeUnlocksAndWrongOneVibratesInEachStyle() {
        // Styles 0 to 2; each round opens a new lock and destroys it before the next, so locks
        // holds one controller at a time.
        for (int style = 0; style < 3; style++) {
            AppPrefs.setStyle(style, app());
            LockScreenActivity lock = lock();
            View passcode = overlay();
            // In every style the indicator row sits directly in the overlay window.
            assertEquals(passcode, lock.findViewById(R.id.idicator).getParent());

            // A wrong four-digit code vibrates and dims the first indicator dot to exactly 0.3
            // alpha.
            type(passcode, "1111");
            assertTrue(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
            assertEquals(0.3f, ((ViewGroup) lock.findViewById(R.id.idicator)).getChildAt(0).getAlpha(), 0f);
            assertFalse(lock.isFinishing());

            // Typing 125, deleting the 5 and adding 34 gives 1234, so delete must remove only the
            // last digit; the right code then finishes the lock and removes the overlay.
            type(passcode, "125");
            AppDriver.click(passcode, R.id.del_btn);
            type(passcode, "34");
            assertTrue(lock.isFinishing());
            assertNull(overlay());
            locks.remove(0).destroy();
        }
    }

    @Test
    public void slideUnlockOpensOnTheSlidePageOverTheWallpaper() throws Exception {
        AppPrefs.setSlideUnlockEnabled(true, app());
        LockScreenActivity lock = lock();
        ViewGroup root = (ViewGroup) overlay();
        // With slide unlock on, the overlay root holds the wallpaper image first and a pager
        // second, opening on page 1.
        ImageView background = (ImageView) root.getChildAt(0);
        ViewPager pager = (ViewPager) root.getChildAt(1);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((TextView) root.findViewById(R.id.tv_time)).getText().length() > 0);
        // The wallpaper loads on another thread; the wait ends once the image view has a drawable.
        AppDriver.idleUntil(() -> background.getDrawable() != null);
        assertNotNull(background.getDrawable());

        pager.setCurrentItem(0);
        AppDriver.idle();
        // After paging to 0, the indicator's parent is the pager's last child view, the page added
        // last.
        assertEquals(lock.findViewById(R.id.idicator).getParent(), pager.getChildAt(pager.getChildCount() - 1));
    }

    @Test
    public void statusLineStopsWhileTheScreenIsOff() {
        LockScreenActivity lock = lock();
        TextView status = (TextView) lock.findViewById(R.id.status_indicator);
        assertTrue(status.getText().length() > 0);

        send(new Intent(Intent.ACTION_SCREEN_OFF));
        // While the screen is off a battery change must not reach the status line; after screen on
        // the next one does, ending with the level as a percent.
        battery(50);
        assertFalse(status.getText().toString().contains("50%"));

        send(new Intent(Intent.ACTION_SCREEN_ON));
        battery(42);
        assertTrue(status.getText().toString().endsWith("42%"));
    }

    private static void battery(int level) {
        send(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    private static void send(Intent broadcast) {
        app().sendBroadcast(broadcast);
        // Receivers run on the main looper, so idle delivers the broadcast before the test reads
        // results.
        AppDriver.idle();
    }

    @Test
    public void hideCommandDismissesTheLock() {
        // Built here rather than through lock() so the controller stays at hand for the finishing
        // check; it still goes into locks for tearDown.
        ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class).setup();
        locks.add(controller);
        assertTrue(LockScreenActivity.isLocked);
        // The hide command goes through the local broadcast manager, not the system broadcast.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent(LockScreenActivity.ACTION_LOCK)
                .putExtra(LockScreenActivity.EXTRA_COMMAND, LockScreenActivity.COMMAND_HIDE));
        AppDriver.idle();
        assertTrue(controller.get().isFinishing());
        assertNull(overlay());
    }

    /**
     * @return the lock's overlay window, the one window that is no activity's
     */
    private static View overlay() {
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            // Activity windows are DecorView instances; the first other view is the overlay, or
            // null when none is attached.
            if (!window.getClass().getSimpleName().equals("DecorView")) return window;
        }
        return null;
    }
}
