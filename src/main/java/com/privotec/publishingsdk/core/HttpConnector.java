/*
 * Blocking HTTP helper: downloadToFile streams a GET response into a file while tracking
 * percentage and status, startDownload maps a path and directory onto it, and postData sends a
 * JSON body and returns the status code. Every request goes through open, which sets 15-second
 * connect and read timeouts and turns redirect following off. All calls run on the caller's
 * thread.
 */
package com.privotec.publishingsdk.core;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnector implements Connector {
    private static final String TAG = HttpConnector.class.getSimpleName();
    private static final int TIMEOUT_MS = 15000;

    private final String mDomain;
    /**
     * Written by the downloading thread and read from other threads through getDownloadPercentage,
     * which is why it is volatile.
     */
    private volatile int mDownloadPercentage = 0;
    private volatile ConnectorStatus mStatus = ConnectorStatus.Ready;

    public HttpConnector(String domain) {
        mDomain = domain;
    }

    @Override
    public boolean startDownload(String path, String destDir) {
        // Example: domain D, path /shelves/main.zip and destDir /cache/appshelf fetch
        // D/shelves/main.zip into /cache/appshelf/main.zip. A null domain, or a path starting with
        // http, uses the path unchanged.
        String url = (mDomain == null || path.startsWith("http")) ? path : mDomain + path;
        String name = path.substring(path.lastIndexOf('/') + 1);
        return downloadToFile(url, new File(destDir, name).getPath());
    }

    @Override
    public int getDownloadPercentage() {
        return mDownloadPercentage;
    }

    public ConnectorStatus getStatus() {
        return mStatus;
    }

    public boolean downloadToFile(String url, String path) {
        mStatus = ConnectorStatus.Downloading;
        mDownloadPercentage = 0;
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            // Any code other than 200 takes the failure branch, and that includes redirects
            // because open does not follow them.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            long total = conn.getContentLengthLong();
            File file = new File(path);
            // Creates the destination's parent directories, so callers can point into a directory
            // that does not exist yet.
            file.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    // total is -1 when the server sends no length, and progress then stays 0 until
                    // the end. With total 20000, progress reads 40 after 8192 bytes and 81 after
                    // 16384; the long product avoids int overflow.
                    if (total > 0) {
                        mDownloadPercentage = (int) (done * 100 / total);
                    }
                }
            }
            mDownloadPercentage = 100;
            mStatus = ConnectorStatus.Ready;
            return true;
        } catch (IOException e) {
            Log.e(TAG, "download of " + url + " failed: " + e);
            // Removes the partly written file, so a failed download leaves nothing at path.
            new File(path).delete();
            mStatus = ConnectorStatus.Error;
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public int postData(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            int status = conn.getResponseCode();
            // Any HTTP status counts as Ready and is returned; only an IOException returns -1 and
            // sets Error. The download percentage is left untouched.
            mStatus = ConnectorStatus.Ready;
            return status;
        } catch (IOException e) {
            Log.e(TAG, "post to " + url + " failed: " + e);
            mStatus = ConnectorStatus.Error;
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setInstanceFollowRedirects(false);
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        return conn;
    }
}
