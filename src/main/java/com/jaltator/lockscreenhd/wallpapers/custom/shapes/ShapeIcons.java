/*
 * Table of the key shape drawables. Each saved shape is an index into this array, so reordering or
 * inserting entries changes what existing saved shapes show, and the Classic and iPhone styles are
 * tied to entries 1 and 0.
 */
package com.jaltator.lockscreenhd.wallpapers.custom.shapes;

import com.jaltator.lockscreenhd.wallpapers.R;

/**
 * The shapes a passcode key can take. AppPrefs stores the chosen one as an index into ICONS.
 */
public final class ShapeIcons {

    public static final int[] ICONS = {
            R.drawable.shape_circle,
            R.drawable.shape_square,
            R.drawable.shape_rounded,
            R.drawable.shape_diamond,
            R.drawable.shape_hexagon,
            R.drawable.shape_star
    };

    private ShapeIcons() {
    }
}
