/*
 * Robolectric tests that drive the main activity through the AppDriver helpers and check the
 * results. They cover choosing one of three passcode styles, picking a bundled wallpaper in each
 * style, picking a gallery image, and rejecting an unreadable pick. Each test starts the activity,
 * clicks into a screen under R.id.root, then acts on its grid or on the picker's result. It then
 * checks what AppPrefs stored, the latest toast, and which fragment shown() reports. The shared
 * helpers fake the gallery through the shadow content resolver and wait for the preview's
 * background.
 */
package com.jaltator.lockscreenhd.wallpapers;

import static com.jaltator.lockscreenhd.wallpapers.AppDriver.app;
import static com.jaltator.lockscreenhd.wallpapers.AppDriver.click;
import static com.jaltator.lockscreenhd.wallpapers.AppDriver.shown;
import static com.jaltator.lockscreenhd.wallpapers.AppDriver.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltator.lockscreenhd.wallpapers.activities.Activity_Main;
import com.jaltator.lockscreenhd.wallpapers.controller.AppPrefs;
import com.jaltator.lockscreenhd.wallpapers.fragments.ChangeWallpaperFragment;
import com.jaltator.lockscreenhd.wallpapers.fragments.ClassicPasscodeFragment;
import com.jaltator.lockscreenhd.wallpapers.fragments.LockPasscodeFragment;
import com.jaltator.lockscreenhd.wallpapers.fragments.PasscodeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppDriver.ToastWithView.class)
public class StyleWallpaperTest {

    @Test
    public void choosingAStyleTicksStoresAndToastsIt() {
        Activity_Main main = startMain(true);
        click(main.findViewById(R.id.root), R.id.style_btn);
        GridView grid = main.findViewById(R.id.grid_view);
        // A fresh start has tile 1 ticked, so clicking tile 0 below shows the tick moving rather
        // than only appearing.
        assertEquals(3, grid.getChildCount());
        assertTrue(ticked(grid, 1));

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(ticked(grid, 0));
        assertFalse(ticked(grid, 1));
        // The clicked tile's position is stored as the style, so tile 0 reads back as 0.
        assertEquals(0, AppPrefs.getStyle(main));
        assertEquals(main.getString(R.string.text_15), ShadowToast.getTextOfLatestToast());

        main.onBackPressed();
        // Lets pending main-looper work finish before the previous screen's views are read.
        AppDriver.idle();
        assertEquals("Classic", ((TextView) main.findViewById(R.id.sub_title)).getText().toString());
        assertFalse(main.findViewById(R.id.picture_btn).isClickable());
    }

    /**
     * A tile's second child is the tick image. It counts as ticked only when it holds a
     * BitmapDrawable with a bitmap. Any other drawable type would fail the cast.
     */
    private static boolean ticked(GridView grid, int tile) {
        Drawable tick = ((ImageView) ((ViewGroup) grid.getChildAt(tile)).getChildAt(1)).getDrawable();
        return tick != null && ((BitmapDrawable) tick).getBitmap() != null;
    }

    @Test
    public void bundledWallpaperIsStoredAndPreviewedInEachStyle() throws Exception {
        Class<?>[] previews = {ClassicPasscodeFragment.class, LockPasscodeFragment.class, PasscodeFragment.class};
        for (int style = 0; style < 3; style++) {
            // The style is set before startMain so that the new activity starts in it.
            // previews[style] names the preview fragment expected for that style.
            AppPrefs.setStyle(style, app());
            Activity_Main main = startMain(true);
            click(main.findViewById(R.id.root), R.id.wallpaper_btn);
            RecyclerView grid = main.findViewById(R.id.recycler_view);
            assertEquals(16, grid.getAdapter().getItemCount());
            grid.getChildAt(1).performClick();
            // Index 1, the second of the 16 items, is stored as the asset path s2.jpg.
            assertEquals("assets://wallpaper/s2.jpg", AppPrefs.getWallpaper(main));
            assertPreview(main, previews[style]);

            main.onBackPressed();
            assertTrue(shown(main) instanceof ChangeWallpaperFragment);
        }
    }

    @Test
    public void pickedWallpaperIsSavedUnderBackupAndPreviewed() throws Exception {
        Activity_Main main = startMain(true);
        click(main.findViewById(R.id.root), R.id.wallpaper_btn);
        pick(main, readableImage(main));

        // listFiles gives null if the backup folder was never made, so the length check then fails
        // the test.
        File[] saved = new File(main.getFilesDir(), "backup").listFiles();
        assertEquals(1, saved.length);
        assertEquals(Uri.fromFile(saved[0]).toString(), AppPrefs.getWallpaper(main));
        // This is the preview for the default style 1, the same entry as previews[1] above.
        assertPreview(main, LockPasscodeFragment.class);
    }

    @Test
    public void unreadablePickKeepsTheWallpaperAndSaysSo() {
        Activity_Main main = startMain(true);
        click(main.findViewById(R.id.root), R.id.wallpaper_btn);
        pick(main, readableImage(main));
        String wallpaper = AppPrefs.getWallpaper(main);
        // Back returns to the change-wallpaper screen, so the second pick starts from there with a
        // wallpaper already set.
        main.onBackPressed();

        Uri notAnImage = Uri.parse("content://com.example.gallery/images/8");
        // Zero bytes cannot be decoded as an image, so this pick must fail without touching the
        // stored wallpaper or its backup file.
        shadowOf(main.getContentResolver()).registerInputStream(notAnImage, new ByteArrayInputStream(new byte[0]));
        pick(main, notAnImage);
        assertEquals(main.getString(R.string.error_image), ShadowToast.getTextOfLatestToast());
        assertEquals(wallpaper, AppPrefs.getWallpaper(main));
        assertTrue(new File(Uri.parse(wallpaper).getPath()).exists());
        assertTrue(shown(main) instanceof ChangeWallpaperFragment);
    }

    private static Uri readableImage(Activity_Main main) {
        Uri picked = Uri.parse("content://com.example.gallery/images/7");
        // A supplier opens a fresh asset stream for every read, so the picked Uri can be opened
        // more than once. The checked IOException becomes an AssertionError because the lambda
        // cannot throw it.
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(picked, () -> {
            try {
                return main.getAssets().open("wallpaper/s5.jpg");
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
        return picked;
    }

    private static void pick(Activity_Main main, Uri image) {
        click(main.findViewById(R.id.root), R.id.fab);
        // Answers the intent the fab just started with RESULT_OK and the image as data, as a
        // gallery would.
        shadowOf(main).receiveResult(AppDriver.lastStarted(), Activity.RESULT_OK, new Intent().setData(image));
    }

    private static void assertPreview(Activity_Main main, Class<?> preview) throws InterruptedException {
        Fragment fragment = shown(main);
        // Compares exact classes, so a subclass of the expected preview fails.
        assertEquals(preview, fragment.getClass());
        View root = fragment.getView();
        // The preview's background may be set after the fragment is shown, so the looper is run
        // until it appears. It is asserted again after the wait.
        AppDriver.idleUntil(() -> root.getBackground() != null);
        assertNotNull(root.getBackground());
        assertTrue(((TextView) root.findViewById(R.id.tv_time)).getText().length() > 0);
    }
}
