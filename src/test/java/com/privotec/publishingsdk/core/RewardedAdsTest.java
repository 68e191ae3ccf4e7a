/*
 * Tests rewarded ads from start to reward. It covers which ad networks start depending on the zone
 * keys in each fetched configuration, the adWillShow, adShouldReward and adDidClose sequence of a
 * shown ad, the analytics events logged for it, and how losing connectivity makes ads not ready.
 * Before each test, the static provider status in AdsProviderDelegate is reset by reflection, and
 * a delegate is registered that records each callback name in events. Each test then starts the
 * SDK, resumes to begin a session and waits for the recorded callbacks.
 */
package com.privotec.publishingsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.flurry.android.FlurryAgent;
import com.privotec.publishingsdk.rewardedads.AdsProviderDelegate;
import com.privotec.publishingsdk.services.RewardedAdsDelegate;
import com.privotec.publishingsdk.services.RewardedAdsService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RewardedAdsTest extends PSDKTestSupport {
    /**
     * The path the configuration is fetched from. Serving a file there replaces what the next
     * fetch returns.
     */
    private static final String CONFIGURATION = "configuration/google/com.privotec.mpandroid/1.0/landscape/en.json";
    private final List<String> events = new CopyOnWriteArrayList<String>();

    /** AdsProviderDelegate keeps the providers' status in static fields: each test starts as a new process does. */
    @Before
    public void startAsANewProcess() throws Exception {
        // mStatus goes back to -1 and mProvidersStatus to null, so state left by earlier tests
        // does not carry over.
        for (String name : new String[] {"mStatus", "mProvidersStatus"}) {
            Field field = AdsProviderDelegate.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("mStatus") ? Integer.valueOf(-1) : null);
        }
        FlurryAgent.sCalls.clear();
        ServiceManager.setRewardedAdsDelegate(new RewardedAdsDelegate() {
            @Override public void adWillShow() { events.add("adWillShow"); }
            @Override public void adDidClose() { events.add("adDidClose"); }
            @Override public void adIsReady() { events.add("adIsReady"); }
            @Override public void adIsNotReady() { events.add("adIsNotReady"); }
            @Override public void adShouldReward() { events.add("adShouldReward"); }
            @Override public void adShouldNotReward() { events.add("adShouldNotReward"); }
        });
    }

    /**
     * Matches a Flurry logEvent entry for the event whose parameters name the provider and give
     * Times Per Session=1.
     */
    private boolean logged(String event, String provider) {
        return FlurryAgent.sCalls.stream().anyMatch(call -> call.startsWith("logEvent " + event + " {")
                && call.contains("Ad Provider=" + provider) && call.contains("Times Per Session=1"));
    }

    @Test
    public void fetchedConfigurationStartsTheNetworksAndShowAdPlaysARewardedAd() throws Exception {
        startServer(new File("stubs/server"));
        ServiceManager manager = ServiceManager.start(activity, startupDelegate, null);
        RewardedAdsService ads = manager.getRewardedAdsService();
        // Nothing is ready before the first resume fetches the configuration.
        assertFalse(ads.isAdReady());

        manager.getAppLifeCycleMgr().onResume();
        await(() -> events.contains("adIsReady"));
        assertTrue(ads.isAdReady());
        events.clear();

        assertTrue(ads.showAd());
        await(() -> events.contains("adDidClose"));
        // This is the full callback order for one rewarded view.
        assertEquals(List.of("adWillShow", "adShouldReward", "adDidClose"), events);
        assertFalse(ads.isAdPlaying());
        assertTrue(logged("Rewarded Ads View", "AdColony"));
        assertTrue(logged("Rewarded Ads Reward Achieved", "AdColony"));
    }

    @Test
    public void networksFollowTheirKeysInEachConfigurationAndNoConnectivityMeansNotReady() throws Exception {
        // the first configuration blanks Unity Ads' zone: only AdColony starts
        serve(CONFIGURATION, "{\"adsConfig\": {\"unityAdsZoneId\": \"\"}}");
        ServiceManager manager = ServiceManager.start(activity, startupDelegate, null);
        AppLifeCycleMgr lifeCycle = manager.getAppLifeCycleMgr();
        RewardedAdsService ads = manager.getRewardedAdsService();
        lifeCycle.onResume();
        await(() -> events.contains("adIsReady"));

        // the next session's configuration blanks AdColony's zone and names Unity Ads' zone
        serve(CONFIGURATION, "{\"adsConfig\": {\"adColonyZoneId\": \"\", \"unityAdsZoneId\": \"rewardedVideoZone\"}}");
        lifeCycle.onPaused();
        // The pause plus 400 seconds makes the next resume begin a new session, which fetches the
        // second configuration.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(400));
        lifeCycle.onResume();
        await(() -> events.size() == 3);
        // The switch reports not ready once AdColony stops and ready again once Unity Ads starts.
        assertEquals(List.of("adIsReady", "adIsNotReady", "adIsReady"), events);

        assertTrue(ads.showAd());
        await(() -> events.contains("adDidClose"));
        assertTrue(logged("Rewarded Ads View", "UnityAds"));
        assertFalse(logged("Rewarded Ads View", "AdColony"));
        // Another ad must be ready after the close so that the offline change to not ready can be
        // observed.
        await(ads::isAdReady);

        events.clear();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The broadcast is what tells the SDK that connectivity changed.
        activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        await(() -> events.contains("adIsNotReady"));
        assertFalse(ads.isAdReady());
    }
}
