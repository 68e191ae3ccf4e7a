/*
 * Download contract: fetch a path into a directory and report progress.
 */
package com.privotec.publishingsdk.core;

public interface Connector {
    public abstract boolean startDownload(String path, String destDir);
    public abstract int getDownloadPercentage();
}
