/*
 * Classic keypad: builds on the round-key controller but draws slots and dots with entry 1 of
 * ShapeIcons.ICONS whatever shape is stored, and it inherits the rule that no button pictures are
 * loaded.
 */
package com.jaltator.lockscreenhd.wallpapers.controller.standard;

import android.app.Activity;
import android.view.View;

import com.jaltator.lockscreenhd.wallpapers.custom.shapes.ShapeIcons;

/**
 * The Classic style, on core_passcode_layout_classic: plain square keys.
 */
public class ClassicPasscodeController extends DefaultPasscodeController {

    public ClassicPasscodeController(Activity activity, View view) {
        super(activity, view);
    }

    public ClassicPasscodeController(Activity activity, View view, boolean bindOwnViews) {
        super(activity, view, bindOwnViews);
    }

    @Override
    protected int getShape() {
        // The fixed index ignores AppPrefs.getShape, so the user's shape choice has no effect on
        // this style.
        return ShapeIcons.ICONS[1];
    }

    /**
     * In preview the layout shows the stored wallpaper, date and time, as the lock will.
     */
    public void setPreviewMode(boolean preview) {
        // Passing false binds nothing, so outside preview the layout is left as it is.
        init(preview);
    }

    public void destroy() {
        release();
    }
}
