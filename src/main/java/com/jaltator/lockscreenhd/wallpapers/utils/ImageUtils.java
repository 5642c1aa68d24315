/*
 * Turns a picture URI into a file path: a file URI gives its own path, and any other URI is
 * queried through the content resolver for the media data column.
 */
package com.jaltator.lockscreenhd.wallpapers.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Image helpers.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * @return the file path behind a file:// or media content:// URI, or null when it has none
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) return null;
        try {
            // Only the first row is read, so an empty result gives null; the finally block closes
            // the cursor on every path.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
