/*
 * Embeds a JavaScript-enabled WebView that shows a URL inside an iframe page, placed in a
 * caller-supplied RelativeLayout at a size and centre given as percentages of the screen. loadUrl
 * and destroy run their UI-thread variants directly on the main thread, or post them with
 * runOnUiThread when called from another thread. The WebViewClient reports the first finished page
 * of each load and every load error to the delegate. The object registers with the lifecycle
 * manager on construction so that pause and resume are forwarded to the WebView. After destroy
 * both the WebView and the delegate are null.
 */
package com.privotec.publishingsdk.youtube;

import android.app.Activity;
import android.os.Looper;
import android.view.Display;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.YouTubeWebView;
import com.privotec.publishingsdk.services.YouTubeWebViewDelegate;

public class YouTubeWebViewImpl extends AppLifeCycleDelegate implements YouTubeWebView {
    YouTubeWebViewDelegate mDelegate;
    /**
     * Set when a page first finishes and cleared on destroy; together with the parent check it
     * stops the view from being added to a layout twice.
     */
    boolean mWebViewIsShown = false;
    /**
     * Cleared by each loadUrl so onLoad fires once per load even if onPageFinished is called
     * several times.
     */
    boolean onLoadWasReported = false;
    WebView mWebView;
    private RelativeLayout mContainingLayer;
    private Activity mActivity;

    /**
     * Position fields are the view's centre and size fields its extent, all as percentages of the
     * screen's width or height.
     */
    private int mPosX;
    private int mPosY;
    private int mWidth;
    private int mHeight;

    private YouTubeWebViewImpl(Activity a_activity, int a_width, int a_height, int a_x, int a_y, YouTubeWebViewDelegate a_delegate){
        mPosX = a_x;
        mPosY = a_y;
        mWidth = a_width;
        mHeight = a_height;
        mDelegate = a_delegate;
        mActivity = a_activity;
        mWebView = new WebView(a_activity) ;
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // Only the first finished page of a load notifies the delegate and marks the view
                // as shown.
                if (!onLoadWasReported && mDelegate != null) {
                    mDelegate.onLoad();
                    onLoadWasReported = true;
                    mWebViewIsShown = true;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Every error callback is forwarded, not only the first one.
                if (mDelegate != null) {
                    mDelegate.onError();
                }
            }
        });
        ServiceManager.instance().getAppLifeCycleMgr().register(this);
    }
    /**
     * The view is paused, cleared and detached from its layout before destroy(). The delegate then
     * gets onClose exactly once and is dropped, so a second call does nothing.
     */
    final void destroyOnUiThread(){
        if (mWebView != null) {
            mWebView.onPause();
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.setOnKeyListener(null);
            mWebView.setFocusable(false);
            if (mWebView.getParent() != null){
                mContainingLayer.removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = null;

            mWebViewIsShown = false;
        }
        if (mDelegate != null) {
            mDelegate.onClose();
            mDelegate = null;
        }
    }

    private void loadHtml(String a_url){
        // The doubled percent signs become literal percent signs in the CSS, and the url fills the
        // iframe src. The iframe stays hidden until its onLoad script sizes it to the body in
        // pixels and shows it.
        String summary = String.format("<!DOCTYPE html><html><head><title>youtube</title><style type=\"text/css\">html, body, iframe{ width: 100%%; height: 100%%; padding: 0px; margin: 0px; } iframe { display: none } </style></head><body><iframe class=\"youtube-player\" type=\"text/html\" src=\"%s\" allowfullscreen frameborder=\"0\" id='theiFrame' onLoad='fixiFrame();'></iframe><script type=\"text/javascript\"> function fixiFrame(){ var height=document.body.offsetHeight, width=document.body.offsetWidth, iframe=document.getElementById('theiFrame'); iframe.style.height=height+'px'; iframe.style.width=width+'px'; iframe.style.display='inline'; } </script></body></html>",
                a_url);
        mWebView.loadDataWithBaseURL(null, summary, "text/html", "UTF-8", null);
    }

    @Override
    public void destroy(){
        // On the main thread the teardown runs inline; from any other thread it is posted to the
        // UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()){
            destroyOnUiThread();
        }else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    destroyOnUiThread();
                }
            });
        }

    }

    @Override
    public void downloadThumnail(String videoId, String url, String fullFileName){

    }

    @Override
    public boolean isCreated(){
        // Returns false whatever state the WebView is in.
        return false;
    }

    /**
     * The layer is stored even when null, and in that case nothing is loaded.
     */
    final void loadUrlOnUiThread(String a_url, RelativeLayout a_containingLayer){
        mContainingLayer = a_containingLayer;

        if (mContainingLayer == null){
            return;
        }

        // The view is attached only on the first load; later loads reuse it in place.
        if (!mWebViewIsShown && mWebView.getParent() == null) {

            Display display = mActivity.getWindowManager().
                    getDefaultDisplay();
            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();
            // For a 1080x1920 screen with width 50, height 30 and centre (50, 50): the view is
            // 540x576, leftMargin = 540 - 270 = 270 and topMargin = 960 - 288 = 672.
            int viewWidth = screenWidth * mWidth / 100;
            int viewHeight = screenHeight * mHeight / 100;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewWidth, viewHeight);

            layoutParams.leftMargin = screenWidth * mPosX / 100 - viewWidth / 2;
            layoutParams.topMargin = screenHeight * mPosY / 100 - viewHeight / 2;

            mContainingLayer.addView(mWebView, layoutParams);
        }
        loadHtml(a_url);
    }

    @Override
    public void loadUrl(final String url, final RelativeLayout layout){
        // Reset before the thread hop so the first onPageFinished of this load reports.
        onLoadWasReported = false;
        if (Looper.myLooper() == Looper.getMainLooper()){
            loadUrlOnUiThread(url, layout);
        }else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadUrlOnUiThread(url, layout);
                }
            });
        }
    }

    @Override
    public void onPaused() {
        // The null check happens at call time, while the posted runnable reads the field later on
        // the UI thread.
        if (mWebView != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.onPause();
                }
            });
        }
    }

    @Override
    public void onResume(AppLifeCycleResumeState state) {
        if (mWebView != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.onResume();
                }
            });
        }
    }
}
