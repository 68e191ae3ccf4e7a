/*
 * Wraps an optional YouTubeWebViewImpl and a delegate: destroy and loadUrl are forwarded only
 * while a view is set, and isCreated reports whether one is. Thumbnail downloads run here on a
 * one-shot Timer thread through HttpConnector, and their outcome goes to the delegate.
 */
package com.privotec.publishingsdk.youtube;

import android.widget.RelativeLayout;

import com.privotec.publishingsdk.core.ConnectorStatus;
import com.privotec.publishingsdk.core.HttpConnector;
import com.privotec.publishingsdk.services.YouTubeWebView;
import com.privotec.publishingsdk.services.YouTubeWebViewDelegate;

import java.util.Timer;
import java.util.TimerTask;

public class YouTubeWebViewService implements YouTubeWebView {
    public YouTubeWebViewImpl mYoutubeWebView;
    public YouTubeWebViewDelegate mDelegate;

    public YouTubeWebViewService(YouTubeWebViewDelegate a_delegate){
        mDelegate = a_delegate;
    }

    /**
     * The cast throws ClassCastException for any YouTubeWebView that is not a YouTubeWebViewImpl.
     */
    private void addView(YouTubeWebView a_youTubeWeb){
        mYoutubeWebView = (YouTubeWebViewImpl)a_youTubeWeb;
    }

    @Override
    public void destroy(){
        if (mYoutubeWebView != null){
            mYoutubeWebView.destroy();
            mYoutubeWebView = null;
        }
    }

    @Override
    public void downloadThumnail(final String videoId, final String requestedUrl, final String dstPath){
        // A null or empty requested URL falls back to one built from the video id, but the
        // delegate is always given the requested URL exactly as it was passed.
        final String url = (requestedUrl == null || requestedUrl.isEmpty()) ? String.format("http://img.youtube.com/vi/%s/0.jpg", videoId) : requestedUrl;
        // A 1 ms one-shot schedule moves the download off the caller's thread, and cancelling
        // inside the task ends the timer thread after this single run.
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                t.cancel();
                HttpConnector connector = new HttpConnector(null);
                // Success always reports the Ready status, while a failure passes on the
                // connector's own status.
                if (connector.downloadToFile(url, dstPath)){
                    mDelegate.onImageDownload(videoId, requestedUrl, true, ConnectorStatus.Ready);
                }else{
                    mDelegate.onImageDownload(videoId, requestedUrl, false, connector.getStatus());
                }
            }
        }, 1);
    }

    @Override
    public boolean isCreated(){
        return (mYoutubeWebView != null);
    }

    @Override
    public void loadUrl(final String url, final RelativeLayout layout){
        if (mYoutubeWebView != null){
            mYoutubeWebView.loadUrl(url, layout);
        }
    }
}
