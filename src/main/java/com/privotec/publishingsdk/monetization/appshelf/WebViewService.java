/*
 * Shows an app shelf HTML page, either in a WebView laid over the activity's root view or in a
 * separate WebViewActivity, and carries the page's requests back to the SDK. In overlay mode the
 * page talks through navigations to the custom scheme, which the WebViewClient parses into a
 * key/value map. In activity mode the same requests arrive as broadcasts to onReceive. Both paths
 * end in the same dispatch: closeByHtml, sound, animation or analytics. Shared state is static,
 * and openWebViewWithUrl must run first because later calls read the activity, store and directory
 * it sets.
 */
package com.privotec.publishingsdk.monetization.appshelf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privotec.publishingsdk.core.AppLauncher;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.services.AppshelfDelegate;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class WebViewService extends BroadcastReceiver {
    static final String TAG = WebViewService.class.getSimpleName();

    private WebView mWebView;
    private ViewGroup mMainLayer;
    /**
     * Set to true only by closeByBackPress and reset only by the two-argument constructor, so it
     * reports whether any back-key close has happened since then.
     */
    private boolean mClosedByBackButton;

    /**
     * The fields from here on are static, so every instance sees them, including one built with
     * the no-arg constructor. The two-argument constructor overwrites the delegates for all
     * instances.
     */
    static LocationInternalDelegate mDelegate;
    private static Activity mActivity;
    private static String mStore;
    /**
     * Non-null means the shelf was started in WebViewActivity. closeWebView treats it as the mode
     * flag and does nothing while it is set.
     */
    private static Intent mIntent;

    static AppshelfDelegate mAppshelfdelegate;
    static String mAppshelfDir;

    public WebViewService() {
    }

    public WebViewService(LocationInternalDelegate locationDelegate, AppshelfDelegate appshelfdelegate) {
        mDelegate = locationDelegate;
        mClosedByBackButton = false;
        mAppshelfdelegate = appshelfdelegate;
    }

    /**
     * The page reported no scroll or skin values on this path, so the literal "unknown" is logged
     * for both.
     */
    final void closeByBackPress() {
        mClosedByBackButton = true;
        ServiceManager.instance().getAnalytics().endLogEvent("Application Shelf Usage / Duration", null);
        logAppShelfClose("unknown","unknown");
        closeWebView();
    }

    /**
     * The params come either from the page's query string or from broadcast extras rebuilt with
     * the same keys. The presence of a "close" key, whatever its value, means a plain close;
     * otherwise the page asked to open an app. mIntent is cleared first so closeWebView also runs
     * in activity mode, where mWebView is null and only the delegate's onClosed fires.
     */
    final void closeByHtml(Map<String, String> params){

        mIntent = null;
        closeWebView();
        String scroll = params.get("scroll");
        String skinType = params.get("skinType");
        if (params.get("close") != null) {
            ServiceManager.instance().getAnalytics().endLogEvent("Application Shelf Usage / Duration", null);
            logAppShelfClose(scroll,skinType);
        }else{
            String id = params.get("id");
            String link = params.get("link");
            String appName = params.get("appName");
            String appNumber = params.get("appNumber");
            String totalAppsCount = params.get("totalAppsCount");
            String promoBoxType = params.get("promoBoxType");
            Log.d(TAG, "onReceive appShelf link id: " + id + ", link: " + link  + ", appName: " + appName + ", appNumber: " + appNumber + ", scroll: " + scroll);

            AppLauncher appLauncher = new AppLauncher();
            // Uses mStore and mActivity as set by the last openWebViewWithUrl call.
            appLauncher.OpenAppImpl(mStore,id,link, mActivity);
            ServiceManager.instance().getAnalytics().endLogEvent("Application Shelf Usage / Duration", null);
            logAppOpen(appName,appNumber,totalAppsCount, promoBoxType, skinType);
            logAppShelfClose(scroll, skinType);
        }
    }

    /**
     * Appends the screen size in density-independent pixels. For example, a 1080x1920 screen at
     * density 3.0 gives "?width=360&height=640", followed by the SDK version parameter. The url is
     * assumed to carry no query string of its own.
     */
    private StringBuilder formatAppShelfUrl(String url, Activity activity){
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        StringBuilder sb = new StringBuilder(url);
        sb.append("?width=").append((int)(metrics.widthPixels / metrics.density)).append("&height=").append((int)(metrics.heightPixels / metrics.density));
        sb.append("&").append("psdk_version").append("=").append("1.9.1");
        return sb;
    }

    /**
     * Values are logged as received, so a key the page never sent is stored as null.
     */
    private void logAppOpen(String appName, String appNumber, String totalAppsCount, String promoBoxType, String skinType) {
        Map<String, String> params = new HashMap<>(2);
        params.put("App Name", appName);
        params.put("App Number", appNumber);
        params.put("Total Apps Count", totalAppsCount);
        params.put("Promo Box Type", promoBoxType);
        params.put("App Shelf Skin Type", skinType);
        ServiceManager.instance().getAnalytics().logEvent("Application Shelf - Open App", params, false);
    }

    private void logAppShelfClose(String scroll, String skinType) {
        Map<String, String> params = new HashMap<>(1);
        params.put("Scroll", scroll);
        params.put("App Shelf Skin Type", skinType);
        ServiceManager.instance().getAnalytics().logEvent("AppShelf Closed", params, false);
    }

    /**
     * Builds the overlay WebView, attaches it to the window's root view, then wires the navigation
     * and back-key handlers before loading the page.
     */
    private void startAppShelf(String url, Activity activity) {

        mWebView = new WebView(activity);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        mMainLayer = (ViewGroup) activity.getWindow().getDecorView().getRootView();

        // Returning here leaves mWebView created but never attached or loaded.
        if (mMainLayer == null)
            return;

        mMainLayer.addView(mWebView);
        mWebView.setWebViewClient(new WebViewClient(){
            // onShown fires after every finished page load, not only the first.
            public void onPageFinished(WebView view,String url){
                if (mDelegate != null)
                    mDelegate.onShown(null, null);
                super.onPageFinished(view, url);
            }
            // Custom-scheme navigations are consumed (return true) so the WebView never tries to
            // load them; any other URL loads normally.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                boolean handled = false;
                if (uri.getScheme().compareTo("privotec") == 0){
                    // parse the query string into key/value pairs
                    Map<String, String> params = new HashMap<String,String>();
                    String[] urlParts = url.split("\\?");
                    if (urlParts.length > 1){
                        String query = urlParts[1];
                        for (String param : query.split("&"))
                        {
                            String pair[] = param.split("=");
                            try {
                                String key = URLDecoder.decode(pair[0], "UTF-8");
                                String value = "";
                                if (pair.length > 1)
                                    value = URLDecoder.decode(pair[1], "UTF-8");
                                params.put(key, value);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    // Matching is by prefix of the whole URL, checked in this order. Any other
                    // path under the scheme is only logged and is still consumed.
                    if (url.startsWith("privotec://appshelf")){
                        closeByHtml(params);
                    }else if (url.startsWith("privotec://playSound")) {
                        String soundFile = params.get("soundFile");
                        if (soundFile != null && soundFile.length() != 0) {
                            if (mAppshelfdelegate != null){
                                // The sound file name is resolved relative to mAppshelfDir, the
                                // directory of the shelf page.
                                mAppshelfdelegate.onPlaySound(mAppshelfDir + "/" + soundFile);
                            }
                        }
                    }else if (url.startsWith("privotec://startAnimationEnded")){
                        if (mAppshelfdelegate != null){
                            mAppshelfdelegate.onStartAnimationEnded();
                        }
                    }else if (url.startsWith("privotec://analytics")){
                        String eventName = params.get("event_name");
                        if (eventName != null && eventName.length() != 0) {
                            // The name is removed so it is not logged again as an event parameter.
                            params.remove("event_name");
                            ServiceManager.instance().getAnalytics().logEvent(eventName, params, false);
                        }
                    }else {
                        Log.d(TAG, "unknown url: " + url);
                    }

                    handled = true;
                }

                return handled;
            }
        });

        mWebView.setOnKeyListener(new View.OnKeyListener(){

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (KeyEvent.KEYCODE_BACK == event.getKeyCode()){
                    closeByBackPress();
                    handled = true;
                }

                return handled;
            }

        });

        // The page is loaded only after the client and key listener are attached, so its first
        // callbacks are handled.
        StringBuilder sb = formatAppShelfUrl(url, activity);
        mWebView.loadUrl(sb.toString());
        mWebView.requestFocus();
    }

    /**
     * Hands the sized URL and the shelf directory to WebViewActivity through extras; its later
     * events come back as broadcasts to onReceive.
     */
    private void startAppShelfOnNewActivity(String url, Activity activity) {
        mIntent = new Intent(activity, WebViewActivity.class);

        StringBuilder sb = formatAppShelfUrl(url, activity);

        mIntent.putExtra("com.privotec.publishingsdk.monetization.appshelf.WebViewActivity.url", sb.toString());
        mAppshelfDir = url.substring("file://".length(), url.lastIndexOf("/"));
        mIntent.putExtra("com.privotec.publishingsdk.monetization.appshelf.WebViewActivity.appShelfDir", mAppshelfDir);

        mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(mIntent, 100);
    }

    /**
     * The work is posted to mActivity's UI thread because it touches views.
     */
    public void closeWebView() {
        if (mIntent == null) {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    closeWebViewOnUiThread();
                }
            });
        }
    }

    /**
     * Clears the page, history and key listener before detaching, so a detached view keeps no
     * back-key handling. The delegate is notified once and then cleared, so a repeated close does
     * not fire onClosed again.
     */
    public void closeWebViewOnUiThread() {
        if (mWebView != null){
            // stop loading content
            mWebView.loadUrl("about:blank");
            mWebView.clearCache(true);
            mWebView.clearHistory();
            // no back button listener
            mWebView.setOnKeyListener(null);
            // remove from focus
            mWebView.setFocusable(false);
            // detach the webview from the layout
            mMainLayer.removeView(mWebView);
            mWebView = null;
        }

        if (mDelegate != null) {
            mDelegate.onClosed(null, null);
            mDelegate = null;
        }
    }

    public boolean isClosedByBackButton() {
        return mClosedByBackButton;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
		// The sender is expected to put processId in the extras as a decimal string.
		Bundle extras = intent.getExtras();
		if ( Integer.parseInt(extras.getString("processId")) == android.os.Process.myPid()){ //we don't care about local notification for different process ids
			if (!( intent.getAction().compareTo("com.privotec.publishingsdk.monetization.appshelf.WebViewActivity.APPSHELF_SHOW") == 0)){ // ignore the show notification
				if(intent.getAction().compareTo("com.privotec.publishingsdk.monetization.appshelf.WebViewActivity.APPSHELF_PLAY_SOUND") == 0){ //send playSound event to publishing sdk
					String soundFile = intent.getExtras().getString("soundFile");
					if (soundFile != null && soundFile.length() != 0) {
						if (mAppshelfdelegate != null){
							mAppshelfdelegate.onPlaySound(mAppshelfDir + "/" + soundFile);
						}
					}

				}else if(intent.getAction().compareTo("com.privotec.publishingsdk.monetization.appshelf.WebViewActivity.APPSHELF_START_ANIMATION_ENDED") == 0){ //send startAnimationEnded event to publishing sdk
					if (mAppshelfdelegate != null){
						mAppshelfdelegate.onStartAnimationEnded();
					}
				}else { //we got here from closing the app shelf
					// Rebuilds the same keys the page sends in its query string, so closeByHtml
					// treats both modes alike. Missing extras become null values.
					Map<String, String> params = new HashMap<String,String>();
					params.put("close", extras.getString("close"));
					params.put("skinType", extras.getString("skinType"));
					params.put("scroll", extras.getString("scroll"));
					params.put("id", extras.getString("id"));
					params.put("link", extras.getString("link"));
					params.put("appName", extras.getString("appName"));
					params.put("appNumber", extras.getString("appNumber"));
					params.put("totalAppsCount", extras.getString("totalAppsCount"));
					params.put("promoBoxType", extras.getString("promoBoxType"));
					closeByHtml(params);
				}

			}
		}
    }

	/**
	 * Entry point for showing the shelf; it sets the static activity, store and directory that
	 * later callbacks rely on.
	 */
	public void openWebViewWithUrl(String url, Activity activity, String store, boolean useDifferentActivity){
		mStore = store;
        mActivity = activity;
		mAppshelfDir = url.substring("file://".length(), url.lastIndexOf("/"));
		if (useDifferentActivity)
            startAppShelfOnNewActivity(url, activity);
        else
            startAppShelf(url, activity);

		// Starts the usage event with the flag set to true. Each close path ends it with
		// endLogEvent under the same name.
		ServiceManager.instance().getAnalytics().logEvent("Application Shelf Usage / Duration", null, true);
	}
}
