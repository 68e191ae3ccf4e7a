/*
 * Each instance is tied to one notification id when it is constructed. Each callback forwards that
 * id first to a private native method, so the game can tell which of its ids the event belongs to.
 */
package com.privotec.mobile.acs.services;

import com.privotec.publishingsdk.core.ConnectorStatus;
import com.privotec.publishingsdk.services.YouTubeWebViewDelegate;

/** Hands the YouTube web view's events to the game (native), under the notification id the game gave. */
public class YouTubeDelegateWrapperJni implements YouTubeWebViewDelegate {

    /**
     * Final and set once, so every event from this delegate carries the same id.
     */
    private final String mNotificationId;

    public YouTubeDelegateWrapperJni(String notificationId) {
        mNotificationId = notificationId;
    }

    @Override
    public void onLoad() {
        nativeOnLoad(mNotificationId);
    }

    @Override
    public void onError() {
        nativeOnError(mNotificationId);
    }

    @Override
    public void onClose() {
        nativeOnClose(mNotificationId);
    }

    @Override
    public void onImageDownload(String videoId, String url, boolean success, ConnectorStatus status) {
        // success is forwarded but the ConnectorStatus is dropped, so the game only learns whether
        // the download worked.
        nativeOnImageDownload(mNotificationId, videoId, url, success);
    }

    private native void nativeOnLoad(String notificationId);
    private native void nativeOnError(String notificationId);
    private native void nativeOnClose(String notificationId);
    private native void nativeOnImageDownload(String notificationId, String videoId, String url, boolean success);
}
