/*
 * initLocations starts one background thread that loads every configured location in turn. Each
 * outcome is posted to the UI thread, where mReadyLocations and the LocationMgr are updated, so
 * show and isLocationReady only see locations whose whole download and unzip finished. Separately,
 * each configuration fetch refreshes the house-ads JSON text from the houseAds dictionary.
 */
package com.privotec.publishingsdk.monetization.appshelf;

import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.HttpConnector;
import com.privotec.publishingsdk.core.Language;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.utils.ConfigurationFetcherHelper;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.core.utils.ZipDecompress;
import com.privotec.publishingsdk.services.AppShelfService;
import com.privotec.publishingsdk.services.AppshelfDelegate;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The app shelf: each location's shelf (a zip of its page, index.html, and its files) is downloaded
 * from the server domain, from the fallback domain when that fails, and unzipped into the cache;
 * show(location) opens its page in a WebViewService, whose events go on to the LocationMgr.
 */
public class AppShelfServiceImpl implements AppShelfService, ConfigurationFetcherDelegate, Language, LocationInternalDelegate {
    static final String SHELF_PAGE = "index.html";
    static final String HOUSE_ADS_CONFIGURATION = "houseAds";

    private String mStore;
    private String mFallbackDomain;
    private String mServerDomain;
    private PublishingSDKAppInfo mAppInfo;
    private LocationInternalDelegate mDelegate;
    private AppshelfDelegate mAppshelfDelegate;
    private boolean mOpenOnNewActivity;
    private ConfigurationFetcherHelper mConfigurationFetcherHelper;
    private Map<String, String> mLocations;
    /**
     * Filled only on the UI thread and emptied by initLocations; it is concurrent because it is
     * queried from callers while loads are pending.
     */
    private final Set<String> mReadyLocations = new CopyOnWriteArraySet<String>();
    /**
     * Holds the most recent failure from a load or from show.
     */
    private PublishingSDKErrors mLastError = PublishingSDKErrors.PSDK_NO_ERROR;
    /**
     * Stays null until a configuration fetch yields a houseAds dictionary.
     */
    private String mHouseAdsConfiguration;
    private WebViewService mWebViewService;
    /**
     * Remembered by show so the web view's shown and closed events are reported under this
     * location.
     */
    private String mShownLocation;

    AppShelfServiceImpl(AppLifeCycleMgr appLifeCycleMgr, String store, String fallbackDomain, String serverDomain, String language, String orientation,
                        PublishingSDKAppInfo appInfo, LocationInternalDelegate delegate, AppshelfDelegate appshelfDelegate, boolean openOnNewActivity) {
        mStore = store;
        mFallbackDomain = fallbackDomain;
        mServerDomain = serverDomain;
        mAppInfo = appInfo;
        mDelegate = delegate;
        mAppshelfDelegate = appshelfDelegate;
        mOpenOnNewActivity = openOnNewActivity;
        mConfigurationFetcherHelper = new ConfigurationFetcherHelper(null, HOUSE_ADS_CONFIGURATION, null);
    }

    private File shelfDir(String location) {
        return new File(mAppInfo.getCacheDir(), "appshelf/" + location);
    }

    @Override
    public void initLocations(final Map<String, String> aLocationsToUrl) {
        mLocations = aLocationsToUrl;
        // Clearing first means shelves from an earlier call count as not ready until they reload;
        // a null map loads nothing.
        mReadyLocations.clear();
        if (aLocationsToUrl == null) {
            return;
        }
        // Locations load one after another on this single thread, in the map's iteration order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<String, String> entry : aLocationsToUrl.entrySet()) {
                    loadLocation(entry.getKey(), entry.getValue());
                }
            }
        }).start();
    }

    // downloads and unzips one shelf, then tells the LocationMgr on the UI thread
    private void loadLocation(final String location, String path) {
        File dir = shelfDir(location);
        String zipDir = mAppInfo.getCacheDir() + "/appshelf";
        File zip = new File(zipDir, path.substring(path.lastIndexOf('/') + 1));
        // Short-circuit order: the fallback domain is tried only when the server download fails
        // and a fallback exists, the unzip runs only after a download succeeded, and the shelf
        // counts only if index.html then exists. For path /x/main.zip and location top, the zip is
        // cache/appshelf/main.zip and the shelf unzips into cache/appshelf/top.
        final boolean loaded = (new HttpConnector(mServerDomain).startDownload(path, zipDir)
                || mFallbackDomain != null && new HttpConnector(mFallbackDomain).startDownload(path, zipDir))
                && new ZipDecompress(zip.getPath(), dir.getPath()).unzip() && new File(dir, SHELF_PAGE).exists();
        // The zip is deleted whatever the outcome, and deleting a file that was never written
        // changes nothing.
        zip.delete();

        mAppInfo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loaded) {
                    mReadyLocations.add(location);
                    mDelegate.onLocationLoaded(location, AppShelfServiceImpl.this);
                } else {
                    // Every kind of load failure reports the same generic error.
                    mLastError = PublishingSDKErrors.PSDK_CORE_BASE_ERROR;
                    mDelegate.onLocationFailed(location, mLastError, AppShelfServiceImpl.this);
                }
            }
        });
    }

    @Override
    public boolean isLocationConfigured(String location) {
        return mLocations != null && mLocations.containsKey(location);
    }

    @Override
    public boolean isLocationReady(String location) {
        return mReadyLocations.contains(location);
    }

    @Override
    public boolean show(String location) throws Exception {
        // Showing a location that is not ready records an error and returns false without
        // throwing.
        if (!isLocationReady(location)) {
            mLastError = PublishingSDKErrors.PSDK_CORE_BASE_ERROR;
            return false;
        }
        mShownLocation = location;
        // Each show replaces the previous web view service, so close and the back-button check act
        // on the latest one.
        mWebViewService = new WebViewService(this, mAppshelfDelegate);
        mWebViewService.openWebViewWithUrl("file://" + new File(shelfDir(location), SHELF_PAGE).getPath(),
                mAppInfo.getActivity(), mStore, mOpenOnNewActivity);
        return true;
    }

    @Override
    public String getHouseAdsConfiguration() {
        return mHouseAdsConfiguration;
    }

    @Override
    public void close() {
        if (mWebViewService != null) {
            mWebViewService.closeWebView();
        }
    }

    @Override
    public PublishingSDKErrors getPSDKLastError() {
        return mLastError;
    }

    @Override
    public boolean isClosedByBackButton() {
        // In new-activity mode the answer comes from the static flag on WebViewActivity; otherwise
        // it comes from the current web view service, or false if nothing has been shown.
        if (mOpenOnNewActivity) {
            return WebViewActivity.sClosedByBackButton;
        }
        return mWebViewService != null && mWebViewService.isClosedByBackButton();
    }

    //ConfigurationFetcherDelegate
    @Override
    public void onConfigurationFetched(boolean success) {
        // Runs whether or not the fetch succeeded; when the houseAds dictionary is absent, the
        // previous text is kept.
        Map<String, String> houseAds = mConfigurationFetcherHelper.getDictionary(HOUSE_ADS_CONFIGURATION);
        if (houseAds != null) {
            mHouseAdsConfiguration = new JSONObject(houseAds).toString();
        }
    }

    //Language
    @Override
    public void setLanguage(String language) {
        // nothing here depends on the language
    }

    //LocationInternalDelegate: the web view's events, for the shown location
    @Override
    public void onLocationLoaded(String location, Object userInfo) {
    }

    @Override
    public void onLocationFailed(String location, PublishingSDKErrors err, Object userInfo) {
    }

    @Override
    public void onShown(String location, Object userInfo) {
        // Reports the location this service showed, not the one in the web view's event, with this
        // object as sender.
        mDelegate.onShown(mShownLocation, this);
    }

    @Override
    public void onClosed(String location, Object userInfo) {
        mDelegate.onClosed(mShownLocation, this);
    }
}
