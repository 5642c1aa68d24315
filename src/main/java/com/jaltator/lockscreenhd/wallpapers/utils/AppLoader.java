/*
 * Fetches and parses the more-apps feed on a background thread, then hands the resulting list back
 * on the main thread. loadApps owns the threading and error handling. fetch does the blocking
 * work: an HTTP GET with timeouts, the whole body read into memory, then one AppInfo per array
 * element. Any network, JSON or URL failure is logged and the listener is never called, so callers
 * must cope with getting no answer.
 */
package com.jaltator.lockscreenhd.wallpapers.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jaltator.lockscreenhd.wallpapers.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the "more apps" list from the feed named by R.string.more_apps_url: a JSON array of
 * {"name", "package", "icon"}, with icon URLs relative to the feed.
 */
public final class AppLoader {

    private static final String TAG = "AppLoader";
    /**
     * Applied both to connecting and to each read, so a stalled feed fails after about 10 seconds
     * without progress instead of blocking the thread.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    public interface AppListListener {
        void onAppsLoaded(List<AppInfo> apps);
    }

    /**
     * Immutable list entry; its constructor is package-private, so it is built only from this
     * package.
     */
    public static class AppInfo {
        private final String name;
        private final String iconUrl;
        private final String packageName;

        AppInfo(String name, String iconUrl, String packageName) {
            this.name = name;
            this.iconUrl = iconUrl;
            this.packageName = packageName;
        }

        public String getName() {
            return name;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getPackageName() {
            return packageName;
        }
    }

    private AppLoader() {
    }

    /**
     * Fetches the list off the main thread and hands it to listener on the main thread. Nothing
     * is handed on when the feed cannot be read.
     */
    public static void loadApps(Context context, final AppListListener listener) {
        final String feedUrl = context.getString(R.string.more_apps_url);
        // Bound to the main looper, so the result reaches the main thread wherever loadApps is
        // called from.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The list is built in full before it is posted, so the listener never sees a
                    // partial result.
                    final List<AppInfo> apps = fetch(new URL(feedUrl));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAppsLoaded(apps);
                        }
                    });
                } catch (Exception e) {
                    // Catching Exception covers IO, malformed URL and JSON errors alike, and in
                    // each case the listener is not called.
                    Log.w(TAG, "cannot load " + feedUrl, e);
                }
            }
        }).start();
    }

    private static List<AppInfo> fetch(URL feed) throws Exception {
        // openConnection does not connect yet; the request is sent at getInputStream.
        HttpURLConnection connection = (HttpURLConnection) feed.openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // getInputStream throws for an HTTP error status, which ends up in the catch in
            // loadApps.
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
            in.close();
        } finally {
            // Runs whether or not the read succeeds, so the connection is always released.
            connection.disconnect();
        }
        // The body is decoded as UTF-8, and its top level must be a JSON array; anything else
        // throws.
        JSONArray array = new JSONArray(body.toString("UTF-8"));
        List<AppInfo> apps = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject and getString throw on a missing field, so one bad entry loses the
            // whole list.
            JSONObject app = array.getJSONObject(i);
            // The icon is resolved against the feed URL; for example, a feed at a/b/list.json with
            // icon img/x.png gives a/b/img/x.png, while an absolute icon URL is kept as it is.
            apps.add(new AppInfo(app.getString("name"),
                    new URL(feed, app.getString("icon")).toString(),
                    app.getString("package")));
        }
        return apps;
    }
}
