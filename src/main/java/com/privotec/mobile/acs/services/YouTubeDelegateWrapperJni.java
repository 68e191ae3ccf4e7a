package com.privotec.mobile.acs.services;

import com.privotec.publishingsdk.core.ConnectorStatus;
import com.privotec.publishingsdk.services.YouTubeWebViewDelegate;

/** Hands the YouTube web view's events to the game (native), under the notification id the game gave. */
public class YouTubeDelegateWrapperJni implements YouTubeWebViewDelegate {

    private final String mNotificationId;

    public YouTubeDelegateWrapperJni(String notificationId) {
        mNotificationId = notificationId;
    }

    @Override
    public void onLoad() {
        onLoad(mNotificationId);
    }

    @Override
    public void onError() {
        onError(mNotificationId);
    }

    @Override
    public void onClose() {
        onClose(mNotificationId);
    }

    @Override
    public void onImageDownload(String videoId, String url, boolean success, ConnectorStatus status) {
        onImageDownload(mNotificationId, videoId, url, success);
    }

    private native void onLoad(String notificationId);
    private native void onError(String notificationId);
    private native void onClose(String notificationId);
    private native void onImageDownload(String notificationId, String videoId, String url, boolean success);
}
