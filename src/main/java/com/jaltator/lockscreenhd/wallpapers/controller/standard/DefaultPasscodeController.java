/*
 * iPhone keypad: the compact controller with two hooks overridden, so slots and dots always use
 * the first shape and no slot ever loads a picture file.
 */
package com.jaltator.lockscreenhd.wallpapers.controller.standard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.jaltator.lockscreenhd.wallpapers.controller.compact.CompactPasscodeController;
import com.jaltator.lockscreenhd.wallpapers.custom.shapes.ShapeIcons;

/**
 * The iPhone style: plain round keys; button pictures belong to the Modern style alone.
 */
public class DefaultPasscodeController extends CompactPasscodeController {

    public DefaultPasscodeController(Activity activity, View view) {
        super(activity, view);
    }

    public DefaultPasscodeController(Activity activity, View view, boolean bindOwnViews) {
        super(activity, view, bindOwnViews);
    }

    @Override
    protected int getShape() {
        // Index 0, whatever shape is stored.
        return ShapeIcons.ICONS[0];
    }

    @Override
    protected Bitmap loadPicture(int slot) {
        // Always null, so refreshSlot takes the shape branch for every slot and no pN.jpg file is
        // read.
        return null;
    }
}
