/*
 * Start-up tests. They launch the main activity through AppDriver with permissions granted or
 * denied, or call TheApplication's onCreate directly. They check the home rows, the denial and
 * exit dialogs, the start-up cleanup and the progress dialog. Native graphics mode lets the home
 * screen be drawn into a real bitmap.
 */
package com.jaltator.lockscreenhd.wallpapers;

import static com.jaltator.lockscreenhd.wallpapers.AppDriver.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltator.lockscreenhd.wallpapers.activities.Activity_Main;
import com.jaltator.lockscreenhd.wallpapers.controller.AppPrefs;
import com.jaltator.lockscreenhd.wallpapers.controller.LockScreenService;
import com.jaltator.lockscreenhd.wallpapers.fragments.HomeFragment;
import com.jaltator.lockscreenhd.wallpapers.fragments.ProgressDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /**
     * The start: the app opens on the home screen with its rows, and a picture of it is saved
     * as target/home.png.
     */
    @Test
    public void startShowsHomeWithItsRows() throws Exception {
        Activity_Main main = startMain(true);
        assertTrue(AppDriver.shown(main) instanceof HomeFragment);
        assertFalse(main.isFinishing());
        // Each row is a view group whose second child is its label; an empty label fails the test.
        int[] rows = {R.id.enable_btn, R.id.slide_unlock_btn, R.id.passcode_btn, R.id.picture_btn,
                R.id.wallpaper_btn, R.id.style_btn};
        for (int row : rows) {
            View label = ((ViewGroup) main.findViewById(row)).getChildAt(1);
            assertTrue(((TextView) label).getText().length() > 0);
        }
        // With no style stored, the subtitle names the default style.
        assertEquals("Modern", ((TextView) main.findViewById(R.id.sub_title)).getText().toString());

        // Setup has laid out the decor view, so its size gives the bitmap size; the target
        // directory must already exist or FileOutputStream throws.
        View screen = main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream(new File("target", "home.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void deniedPermissionShowsDialogWhoseButtonFinishes() {
        Activity_Main main = startMain(false);
        // The latest dialog is the one shown after the denied result, since startMain idles after
        // replying.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The positive button's handler finishes the activity; idling first lets any posted work
        // run before the check.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertTrue(main.isFinishing());
    }

    /**
     * With the reset flag set, a start deletes all ten button pictures and clears the flag; with
     * the lock on, it starts the lock service.
     */
    @Test
    public void applicationStartClearsPicturesAndStartsTheLockService() throws Exception {
        // Robolectric has already run onCreate once at test start with empty prefs, so the files
        // and flags are set first and onCreate is called again by hand.
        TheApplication app = (TheApplication) AppDriver.app();
        // Ten slots, p0 to p9, each created as an empty file in the app's files directory.
        for (int i = 0; i < 10; i++) new File(app.getFilesDir(), "p" + i + ".jpg").createNewFile();
        AppPrefs.setPictureReset(true, app);
        AppPrefs.enableLock(app);
        app.onCreate();
        for (int i = 0; i < 10; i++) assertFalse(new File(app.getFilesDir(), "p" + i + ".jpg").exists());
        assertFalse(AppPrefs.isPictureReset(app));
        // Only the next started service is read, so the lock service has to be the first one
        // onCreate starts.
        assertEquals(LockScreenService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void exitDialogFinishesMain() {
        Activity_Main main = startMain(true);
        main.showInterstitial(true);
        main.showDialog();
        AppDriver.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void progressDialogIsFullScreenAndNotCancelable() {
        Activity_Main main = startMain(true);
        // Shown with a null tag; the checks come after idle, so the fragment's dialog has been
        // created and its window sized.
        ProgressDialogFragment progress = new ProgressDialogFragment();
        progress.show(main.getSupportFragmentManager(), null);
        AppDriver.idle();
        assertTrue(progress.getDialog().isShowing());
        assertFalse(progress.isCancelable());
        assertEquals(main.getString(R.string.processing),
                ((TextView) progress.getView().findViewById(R.id.percent_tv)).getText().toString());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, progress.getDialog().getWindow().getAttributes().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, progress.getDialog().getWindow().getAttributes().height);
        // Compared with zero tolerance, so the dim amount must be exactly 0.9.
        assertEquals(0.9f, progress.getDialog().getWindow().getAttributes().dimAmount, 0f);
    }
}
