/*
 * Routes named ad locations to one of three providers and passes their callbacks on to a single
 * LocationMgrDelegate. show picks the provider: the interstitials service for the "interstitial"
 * name, otherwise the app shelf service when it has the location configured, otherwise Chartboost
 * when the name is in the list parsed from its configuration. Providers report back through the
 * LocationInternalDelegate methods, where the sender argument says which provider called. A close
 * or a failure starts re-caching, some of it after a delay. A configuration fetch passes the
 * result to each provider that exists and then starts caching, and mIsLocationVisible allows one
 * location on screen at a time.
 */
package com.privotec.publishingsdk.monetization.locationmgr;

import android.os.Handler;

import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.LocationMgrStatus;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.PublishingSDKErrors;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.LocationInternalDelegate;
import com.privotec.publishingsdk.core.utils.Utils;
import com.privotec.publishingsdk.monetization.chartboost.ChartboostImpl;
import com.privotec.publishingsdk.monetization.interstitials.InterstitialsImpl;
import com.privotec.publishingsdk.services.AppShelfService;
import com.privotec.publishingsdk.services.ConfigurationFetcherDelegate;
import com.privotec.publishingsdk.services.LocationMgr;
import com.privotec.publishingsdk.services.LocationMgrDelegate;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LocationMgrImpl implements LocationInternalDelegate, ConfigurationFetcherDelegate, LocationMgr {
    public static final String INTERSTITIAL_LOCATION_NAME = "interstitial";
    public static final String LOCATION_SESSION_START = "sessionStart";


    ChartboostImpl mChartboost;
    InterstitialsImpl mInterstitials;
    private AppShelfService mAppShelfService;
    /**
     * Location map stored by initLocations, which also passes it to the app shelf service when one
     * is set.
     */
    protected Map<String, String> mLocations;
    private LocationMgrDelegate mDelegate;
    private PublishingSDKAppInfo mAppInfo;
    /**
     * Chartboost location names from the latest configuration. show only routes to Chartboost for
     * names in this set, and each configuration fetch rebuilds it.
     */
    private Set<String> mChartboostLocations;
    /**
     * True from a show that a provider accepted until onClosed. While it is true, show returns
     * NotReady without touching any provider.
     */
    private boolean mIsLocationVisible;


    private LocationMgrImpl(PublishingSDKAppInfo appInfo, LocationMgrDelegate delegate, Map<String, String> customLocations) {
        mAppInfo = appInfo;
        mDelegate = delegate;
        mChartboostLocations = new HashSet<>();
        // Registers for fetch callbacks at once, while every provider field is still null, which
        // is why onConfigurationFetched checks each one.
        ServiceManager.instance().getConfigurationFetcher().addConfigurationFetcherDelegate(this);
        mIsLocationVisible = false;
    }

    private void cacheChartboost(final String location, final long delay) {

        // The Handler is built inside the UI-thread runnable so that it binds to the UI thread's
        // Looper. The delay is in milliseconds: zero or less caches at once, and 60000 retries
        // after one minute.
        mAppInfo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (delay <= 0) {
                    mChartboost.cacheAd(location);
                } else {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mChartboost.cacheAd(location);
                        }
                    }, delay);

                }
            }
        });
    }


    private void cacheChartboostLocations() {
        for (String loc : mChartboostLocations) {
            // Each entry from the previous configuration is reported to the delegate as failed
            // with the base error before the set is cleared and rebuilt.
            mDelegate.onLocationFailed(loc, PublishingSDKErrors.PSDK_CORE_BASE_ERROR);
        }
        mChartboostLocations.clear();

        String chartBoostStr = mChartboost.getLocationConfiguration();
        if (chartBoostStr != null) {  //Do we have chartboost
            // Names are split on commas with no trimming, so "a,b" caches "a" and "b" but "a, b"
            // gives "a" and " b". Duplicate names collapse in the set, yet each one is still
            // cached.
            String[] array = chartBoostStr.split(",");
            for (String location : array) {
                mChartboostLocations.add(location);
                cacheChartboost(location, 0);
            }
        }
    }

    private void cacheInterstitial(final long delay) {
        // Uses the same UI-thread and Looper scheme as cacheChartboost, always for the fixed
        // interstitial location name.
        mAppInfo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (delay <= 0) {
                    mInterstitials.cacheAd(INTERSTITIAL_LOCATION_NAME);
                } else {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mInterstitials.cacheAd(INTERSTITIAL_LOCATION_NAME);
                        }
                    }, delay);

                }
            }
        });

    }

    private void createChartboostService(Map<String, String> inMap, AppLifeCycleMgr appLifeCycleMgr) {
        mChartboost = new ChartboostImpl(mAppInfo, inMap, this);
        appLifeCycleMgr.register(mChartboost);
    }

    private void createInterstitialService(Map<String, String> inMap, AppLifeCycleMgr appLifeCycleMgr, String configurationData) {
        mInterstitials = new InterstitialsImpl(mAppInfo, inMap, appLifeCycleMgr, configurationData, this);
    }

    private void initLocations(Map<String, String> inMap) {
        mLocations = inMap;
        if (mAppShelfService != null) {
            mAppShelfService.initLocations(inMap);
        }
    }

    private void setAppshelfService(AppShelfService appshelfService) {
        mAppShelfService = appshelfService;
    }

    /**
     * location must be non-null because compareTo throws on null. Names other than the
     * interstitial are answered by the app shelf service alone, and the result is false when it is
     * null.
     */
    public boolean isLocationReady(String location) {
        boolean res = false;
        if (location.compareTo(LocationMgrImpl.INTERSTITIAL_LOCATION_NAME) == 0) {
            if (mInterstitials != null) {
                res = mInterstitials.isLocationReady(location);
            }
        } else {
            if (mAppShelfService != null) {
                res = mAppShelfService.isLocationReady(location);
            }
        }

        return res;
    }

    //LocationInternalDelegate
    @Override
    public void onClosed(String location, Object sender) {
        // Clearing the flag first lets the next show go ahead, whichever provider sent the close.
        mIsLocationVisible = false;
        if (sender == mInterstitials) {
            // A 1 ms delay takes the Handler path, so the interstitial recache is posted rather
            // than run inside this callback.
            cacheInterstitial(1);
        } else if (sender == mChartboost) {
            // Chartboost is recached at once, and if cacheAd returns false it is tried again after
            // 60000 ms.
            boolean isCached = mChartboost.cacheAd(location);
            if (!isCached) {
                cacheChartboost(location, 60000);
            }
        }
        mDelegate.onClosed(location);
    }

    //ConfigurationFetcherDelegate
    @Override
    public void onConfigurationFetched(boolean success) {
        // Each provider gets the fetch result before its caching starts, so caching reads the
        // configuration just delivered. cacheChartboostLocations parses mChartboost's location
        // configuration for this reason.
        if (mInterstitials != null) {
            mInterstitials.onConfigurationFetched(success);
            cacheInterstitial(0);
        }
        if (mChartboost != null) {
            mChartboost.onConfigurationFetched(success);
            cacheChartboostLocations();
        }
        // The cast requires the app shelf service to also implement ConfigurationFetcherDelegate.
        if (mAppShelfService != null) {
            ((ConfigurationFetcherDelegate) mAppShelfService).onConfigurationFetched(success);
        }
    }

    @Override
    public void onLocationFailed(String location, PublishingSDKErrors error, Object sender) {
        // The first branch recaches the interstitial after a minute and reports the failure under
        // the interstitial name. Otherwise only app shelf and Chartboost senders are reported, and
        // Chartboost locations are also recached after 60000 ms.
        if (location == INTERSTITIAL_LOCATION_NAME) {
            cacheInterstitial(60000);
            mDelegate.onLocationFailed(INTERSTITIAL_LOCATION_NAME, error);
        } else {
            if (sender == mAppShelfService) {
                mDelegate.onLocationFailed(location, error);
            } else if (sender == mChartboost) {
                cacheChartboost(location, 60000);
                mDelegate.onLocationFailed(location, error);
            }
        }
    }

    @Override
    public void onLocationLoaded(String location, Object sender) {
        // A loaded event is passed on only when the sender is one of the three provider fields.
        if (sender == mAppShelfService || sender == mInterstitials || sender == mChartboost) {
            mDelegate.onLocationLoaded(location);
        }
    }

    @Override
    public void onShown(String location, Object sender) {
        mDelegate.onShown(location);
    }

    @Override
    public LocationMgrStatus show(String location) throws Exception {

        LocationMgrStatus res = LocationMgrStatus.NotReady;

        // A location that is already visible blocks any new show until onClosed clears the flag.
        if (mIsLocationVisible) {
            res = LocationMgrStatus.NotReady;
        }else {
            // The flag is set before dispatch and reset on each path that does not return Ready,
            // so it stays true only when a provider accepted the show.
            mIsLocationVisible = true;
            if (location.compareTo(LocationMgrImpl.INTERSTITIAL_LOCATION_NAME) == 0) {
                // Interstitials also need network access. The && chain stops at the first false,
                // so show is not called without a network.
                if (mInterstitials != null && Utils.isNetworkAvailable(mAppInfo.getActivity()) && mInterstitials.show(location)) {
                    res = LocationMgrStatus.Ready;
                }else{
                    res = LocationMgrStatus.NotReady;
                    mIsLocationVisible = false;
                }
            } else {
                // The app shelf takes priority, so a name configured there and also listed for
                // Chartboost goes to the app shelf. Chartboost is tried only for names in
                // mChartboostLocations, and it must report ready first.
                if (mAppShelfService != null && mAppShelfService.isLocationConfigured(location)) {
                    if(mAppShelfService.show(location)){
                        res = LocationMgrStatus.Ready;
                    }else{
                        res = LocationMgrStatus.NotReady;
                        mIsLocationVisible = false;
                    }
                } else if (mChartboost != null && mChartboostLocations.contains(location)) {
                    if (!mChartboost.isLocationReady(location)) {
                        res = LocationMgrStatus.NotReady;
                        mIsLocationVisible = false;
                    } else {
                        if (mChartboost.show(location)) {
                            res = LocationMgrStatus.Ready;
                        }else{
                            res = LocationMgrStatus.NotReady;
                            mIsLocationVisible = false;
                        }
                    }
                }else{
                    // A name that no provider handles returns NotConfigured rather than NotReady.
                    res = LocationMgrStatus.NotConfigured;
                    mIsLocationVisible = false;
                }

            }
        }

        return res;
    }
}
