/*
 * Forwards requests to create, load, destroy and fetch thumbnails for the YouTube web view held by
 * the ServiceManager singleton, posting each view call to the stored Activity's UI thread.
 * setActivity must be called before any call that reaches runOnUiThread, since mActivity is used
 * without a null check. loadUrl remembers the last URL so reloadYouTubeUrl can replay it, and
 * destroy forgets it.
 */
package com.privotec.mobile.acs.services;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.google.inject.Singleton;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.YouTubeWebView;

@Singleton
public class YouTubeServiceBridge {
    
    RelativeLayout mRelativeLayout;
    private String mLastUrl = null;
    private Activity mActivity;
    
    public void init(final int posX, final int posY, final int width, final int height, final String notificationId){

        final ServiceManager manager = ServiceManager.instance();

        // A view is created only when none exists or the existing one reports it is not created,
        // so repeated init calls do not build a second view; unlike the other methods, manager
        // itself is not null-checked here.
        if(manager.getYouTubeService() == null || !manager.getYouTubeService().isCreated()){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Size is passed before position, which is the reverse of init's parameter
                    // order.
                    manager.createYouTubeWebView(width, height, posX, posY, new YouTubeDelegateWrapperJni(notificationId));
                }
            });
        }
    }

    /**
     * Loads the given URL in the YouTube web view.
     * @param url url to be loaded
     */
    public void loadUrl(final String url){
        // The URL is stored before the null checks, so reloadYouTubeUrl can replay it even if no
        // view existed at this call.
        mLastUrl = url;
        ServiceManager manager = ServiceManager.instance();

        if(manager == null)
            return;

        final YouTubeWebView webView = manager.getYouTubeService();
        if(webView == null)
            return;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mRelativeLayout is read when the runnable runs on the UI thread, so whichever
                // layout was last set at that moment is used.
                webView.loadUrl(url, mRelativeLayout);
            }
        });
    }

    public void destroy(){
        // Cleared first so a later reloadYouTubeUrl does nothing after the view is torn down.
        mLastUrl = null;
        ServiceManager manager = ServiceManager.instance();

        if(manager != null){
            final YouTubeWebView youTubeService = manager.getYouTubeService();
            if(youTubeService != null)
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        youTubeService.destroy();
                    }
                });
        }
    }

    public void setActivity(Activity mainActivity){
        mActivity = mainActivity;
    }
    
    public void setRelativeLayout(RelativeLayout relativeLayout){
        mRelativeLayout = relativeLayout;
    }
    
    public void reloadYouTubeUrl(){
        // Null or empty URLs are skipped; the replay goes through loadUrl, which stores the same
        // URL again.
        if(mLastUrl != null && !mLastUrl.isEmpty())
            loadUrl(mLastUrl);
    }

	/**
	 * Runs on the calling thread and returns false whenever the manager or view is missing.
	 */
	public boolean isCreated() {
        ServiceManager manager = ServiceManager.instance();
        boolean isCreated = false;

        if(manager != null){
            final YouTubeWebView youTubeService = manager.getYouTubeService();

            if(youTubeService != null)
            	isCreated = youTubeService.isCreated();
        }
        
        return isCreated;
	}
	
	/**
	 * The download is silently dropped when no view exists.
	 */
	public void downloadThumbnail(final String videoId, final String sourceUrl, final String targetPath){
        ServiceManager manager = ServiceManager.instance();

        if(manager != null){
            final YouTubeWebView youTubeService = manager.getYouTubeService();
            if(youTubeService != null)
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        youTubeService.downloadThumnail(videoId, sourceUrl, targetPath);
                    }
                });
        }
	}
}
