/*
 * For each of the three styles, changePasscode stores 1111, opens the passcode screen from home
 * and types four-digit codes through AppDriver.type, checking the title and latest toast after
 * each entry.
 */
package com.jaltator.lockscreenhd.wallpapers;

import static com.jaltator.lockscreenhd.wallpapers.AppDriver.app;
import static com.jaltator.lockscreenhd.wallpapers.AppDriver.click;
import static com.jaltator.lockscreenhd.wallpapers.AppDriver.shown;
import static com.jaltator.lockscreenhd.wallpapers.AppDriver.startMain;
import static com.jaltator.lockscreenhd.wallpapers.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.jaltator.lockscreenhd.wallpapers.activities.Activity_Main;
import com.jaltator.lockscreenhd.wallpapers.controller.AppPrefs;
import com.jaltator.lockscreenhd.wallpapers.fragments.ClassicPasscodeSetup;
import com.jaltator.lockscreenhd.wallpapers.fragments.HomeFragment;
import com.jaltator.lockscreenhd.wallpapers.fragments.IphonePasscodeSetup;
import com.jaltator.lockscreenhd.wallpapers.fragments.ModernPasscodeSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Changing a stored passcode in each style: a wrong current passcode and a confirmation that
 * differs show their errors, a match saves it and goes back home.
 */
@RunWith(RobolectricTestRunner.class)
public class PasscodeSetupTest {

    @Test
    public void classicChangesPasscodeThroughPassCodeView() {
        changePasscode(0, ClassicPasscodeSetup.class);
    }

    @Test
    public void modernChangesPasscode() {
        changePasscode(1, ModernPasscodeSetup.class);
    }

    @Test
    public void iphoneChangesPasscode() {
        changePasscode(2, IphonePasscodeSetup.class);
    }

    /**
     * The style number picks the setup fragment, as the three tests pair them: 0 Classic, 1
     * Modern, 2 Iphone.
     */
    private void changePasscode(int style, Class<?> setupClass) {
        AppPrefs.setStyle(style, app());
        AppPrefs.savePasscode("1111", app());
        Activity_Main main = startMain(true);
        click(main.findViewById(R.id.root), R.id.passcode_btn);
        View setup = shown(main).getView();
        assertEquals(setupClass, shown(main).getClass());
        assertTitle(setup, R.string.text_07);

        // A wrong current code keeps the title on text_07 and toasts error_old_password; the right
        // one moves on to text_05.
        type(setup, "2222");
        assertEquals(main.getString(R.string.error_old_password), ShadowToast.getTextOfLatestToast());
        assertTitle(setup, R.string.text_07);
        type(setup, "1111");
        assertTitle(setup, R.string.text_05);

        // text_05 takes the new code and text_06 its confirmation; a mismatch returns to text_05
        // and saves nothing.
        type(setup, "1234");
        assertTitle(setup, R.string.text_06);
        type(setup, "4321");
        assertEquals(main.getString(R.string.error_new_password_not_match), ShadowToast.getTextOfLatestToast());
        assertTitle(setup, R.string.text_05);
        assertEquals("1111", AppPrefs.getPasscode(main));

        // A matching pair saves 1234 and returns home.
        type(setup, "1234");
        type(setup, "1234");
        assertEquals("1234", AppPrefs.getPasscode(main));
        assertTrue(shown(main) instanceof HomeFragment);
    }

    private static void assertTitle(View setup, int text) {
        // Every style's layout has a TextView with id title.
        assertEquals(setup.getContext().getString(text), ((TextView) setup.findViewById(R.id.title)).getText().toString());
    }
}
