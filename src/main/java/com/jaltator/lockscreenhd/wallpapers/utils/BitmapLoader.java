/*
 * Decodes an image in two passes. The first reads only its size. The second decodes with the
 * largest power-of-two subsample that keeps the longer side at or above max, and the result is
 * then scaled down to max exactly.
 */
package com.jaltator.lockscreenhd.wallpapers.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files scaled down to a size.
 */
public class BitmapLoader {

    public BitmapLoader(Context context) {
    }

    /**
     * @return the image at path with its longer side at most max pixels, or null when it cannot
     * be read
     */
    public Bitmap loadScaledBitmap(String path, int max) {
        if (path == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The bounds pass allocates no pixels; for a missing or unreadable file the bounds stay
        // non-positive, which the next line treats as unreadable.
        int longer = Math.max(options.outWidth, options.outHeight);
        if (longer <= 0) return null;
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (longer / (options.inSampleSize * 2) >= max) options.inSampleSize *= 2;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return null;
        // Taking the minimum with 1 means a smaller image is never enlarged; for example, a 1500
        // px side with max 1000 gives a scale of about 0.667.
        float scale = Math.min(1f, (float) max / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale == 1f) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }
}
