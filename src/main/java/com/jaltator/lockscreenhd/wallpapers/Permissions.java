package com.jaltator.lockscreenhd.wallpapers;

/**
 * Permission names used by the app.
 */
public final class Permissions {
    public static final class MessagingPermission {
        /**
         * Prefixed with the app package so the name is unique to this app.
         */
        public static final String PERMISSION_C2D_MESSAGE = "com.jaltator.lockscreenhd.wallpapers.permission.C2D_MESSAGE";
    }
}
