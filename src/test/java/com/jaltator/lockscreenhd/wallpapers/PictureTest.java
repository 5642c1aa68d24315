/*
 * Picture screen tests. A keypad slot tagged with its digit is tapped, and the picker's result is
 * fed back. The app then starts UCrop with an output URI, and the test writes the cropped image
 * there itself before feeding back UCrop's result. A saved picture appears as files/p<digit>.jpg
 * and replaces the slot's shape background; reset or a failed crop leaves no file. The shape
 * dialog lists ShapeIcons.ICONS and stores the chosen index.
 */
package com.jaltator.lockscreenhd.wallpapers;

import static com.jaltator.lockscreenhd.wallpapers.AppDriver.click;
import static com.jaltator.lockscreenhd.wallpapers.AppDriver.shown;
import static com.jaltator.lockscreenhd.wallpapers.AppDriver.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.jaltator.lockscreenhd.wallpapers.activities.Activity_Main;
import com.jaltator.lockscreenhd.wallpapers.controller.AppPrefs;
import com.jaltator.lockscreenhd.wallpapers.custom.shapes.ShapeIcons;
import com.jaltator.lockscreenhd.wallpapers.fragments.PictureFragment;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureTest {

    /**
     * A slot tap opens the picker, the pick goes to UCrop, the crop is saved as files/p3.jpg and
     * shown on slot 3; reset deletes it after confirming.
     */
    @Test
    public void pictureIsPickedCroppedSavedShownAndReset() throws Exception {
        Activity_Main main = startMain(true);
        click(main.findViewById(R.id.root), R.id.picture_btn);
        View screen = shown(main).getView();
        assertTrue(shown(main) instanceof PictureFragment);
        View slot = screen.findViewWithTag("3");
        slot.performClick();

        // The picked URI needs no real content; it is only handed on to the crop request.
        Uri picked = Uri.parse("content://com.example.gallery/images/3");
        shadowOf(main).receiveResult(AppDriver.lastStarted(), Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = AppDriver.lastStarted();
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        // UCrop's activity never runs, so the test writes a 300 by 300 PNG at the output path the
        // app chose, as UCrop would.
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(new File(cropped.getPath()).toPath(), png.toByteArray());
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        AppDriver.idle();

        File saved = new File(main.getFilesDir(), "p3.jpg");
        assertTrue(saved.isFile());
        // A saved picture replaces the slot background, which starts as ICONS[0].
        assertNotEquals(ShapeIcons.ICONS[0], shadowOf(slot.getBackground()).getCreatedFromResId());

        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_reset, 0);
        // Reset asks first; only the positive button deletes the file and restores the shape.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertFalse(saved.exists());
        assertEquals(ShapeIcons.ICONS[0], shadowOf(slot.getBackground()).getCreatedFromResId());
    }

    /**
     * A failed crop or one that is no image says so, a cancelled one is silent, and each lets the
     * next tap pick again.
     */
    @Test
    public void cropErrorOrCancelEndsThePick() throws Exception {
        Activity_Main main = startMain(true);
        click(main.findViewById(R.id.root), R.id.picture_btn);
        View slot = shown(main).getView().findViewWithTag("5");
        // Three crop outcomes on slot 5 in turn: OK with a file that holds no image, an error, and
        // a cancel.
        for (int result : new int[]{Activity.RESULT_OK, UCrop.RESULT_ERROR, Activity.RESULT_CANCELED}) {
            slot.performClick();
            Intent picker = AppDriver.lastStarted();
            assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
            shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://com.example.gallery/images/5")));
            Intent crop = AppDriver.lastStarted();
            Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
            // The output file holds text, so even an OK result cannot be decoded as an image.
            Files.write(new File(cropped.getPath()).toPath(), "no image".getBytes());
            shadowOf(main).receiveResult(crop, result, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
            assertFalse(new File(main.getFilesDir(), "p5.jpg").exists());
        }
        // Two toasts, from the undecodable OK and from the error; the cancel shows none, and the
        // last text is error_image.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(main.getString(R.string.error_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chosenShapeIsStoredAndShownOnTheKeys() {
        Activity_Main main = startMain(true);
        click(main.findViewById(R.id.root), R.id.picture_btn);
        View screen = shown(main).getView();
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_shape, 0);
        AppDriver.idle();
        RecyclerView shapes = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        // One row per shape icon.
        assertEquals(ShapeIcons.ICONS.length, shapes.getAdapter().getItemCount());
        // Tapping the third row stores shape index 2 and redraws the key tagged 7 with that icon.
        shapes.getChildAt(2).performClick();

        assertEquals(2, AppPrefs.getShape(main));
        assertEquals(ShapeIcons.ICONS[2], shadowOf(screen.findViewWithTag("7").getBackground()).getCreatedFromResId());
    }
}
