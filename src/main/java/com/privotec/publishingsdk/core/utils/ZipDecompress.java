/*
 * Extracts a zip file's entries into a folder, streaming each file through one 8 KB buffer and
 * making parent folders as it goes. Any I/O failure is logged and makes the result false, and
 * files written before the failure stay on disk.
 */
package com.privotec.publishingsdk.core.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipDecompress {
    private static final String TAG = ZipDecompress.class.getSimpleName();

    private final String mZipFile;
    private final String mToFolder;

    public ZipDecompress(String zipFile, String toFolder) {
        mZipFile = zipFile;
        mToFolder = toFolder;
    }

    public boolean unzip() {
        File folder = new File(mToFolder);
        boolean any = false;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(mZipFile))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                any = true;
                File target = new File(folder, entry.getName());
                // Canonical paths resolve ".." and links, so an entry such as "../x" would land
                // outside the folder and aborts the whole unzip. An entry naming the folder itself
                // also fails, because it lacks the trailing separator.
                if (!target.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    throw new IOException("entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int n;
                    while ((n = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "unzip of " + mZipFile + " failed: " + e);
            return false;
        }
        // True only when at least one entry was read and no error occurred; an empty archive gives
        // false.
        return any;
    }
}
