/*
 * Callbacks from a YouTube web view: load, error and close, plus each video image download's
 * outcome and connector status.
 */
package com.privotec.publishingsdk.services;

import com.privotec.publishingsdk.core.ConnectorStatus;

public interface YouTubeWebViewDelegate {
	public abstract void onLoad();
	public abstract void onError();
	public abstract void onClose();
	public abstract void onImageDownload(String videoId, String url, boolean success, ConnectorStatus status);
}
