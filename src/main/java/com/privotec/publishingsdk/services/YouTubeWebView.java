/*
 * Declares a video web view: loadUrl into a RelativeLayout, a thumbnail download to a path,
 * isCreated and destroy.
 */
package com.privotec.publishingsdk.services;

import android.widget.RelativeLayout;

public interface YouTubeWebView {
	public abstract void destroy();
	public abstract void downloadThumnail(String videoId, String url, String dstPath);
	public abstract boolean isCreated();
	public abstract void loadUrl(String url, RelativeLayout layout);
}
