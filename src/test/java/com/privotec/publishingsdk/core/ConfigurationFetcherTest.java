/*
 * Tests how starting and resuming the SDK drive the remote configuration fetch, how the
 * rewarded-ads configuration helper looks up values, and which analytics and attribution calls
 * happen on start and resume. Each test starts the ServiceManager on the shared activity and calls
 * onResume on its AppLifeCycleMgr to begin a session. It then uses await to run the main looper
 * until the asynchronous result has been recorded. The fetched list gets one boolean per fetch, in
 * order, so a test can check both how many fetches ran and whether each one succeeded.
 */
package com.privotec.publishingsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.appsflyer.AppsFlyerLib;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.privotec.publishingsdk.rewardedads.ConfigurationRVFetcherHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigurationFetcherTest extends PSDKTestSupport {
    /**
     * A copy-on-write list lets the fetch callback add entries while await's condition reads the
     * size and contents, with no extra locking.
     */
    private final List<Boolean> fetched = new CopyOnWriteArrayList<Boolean>();

    private ConfigurationRVFetcherHelper startWithRewardedAdsHelper() {
        ServiceManager.start(activity, startupDelegate, null);
        // The map gives local values for two keys, "adsConfig" names the fetched section the
        // helper reads, and fetched::add receives true or false for each fetch, as the assertions
        // below show.
        return new ConfigurationRVFetcherHelper(Map.of("unityAdsZone", "localZone", "adColonyZone", "localColony"), "adsConfig", fetched::add);
    }

    @Test
    public void fetchedConfigurationAnswersBeforeLocalValuesAndIsKeptWhenAFetchFails() throws Exception {
        // Serving the stubs/server tree makes the default English configuration fetch succeed.
        startServer(new File("stubs/server"));
        ConfigurationRVFetcherHelper helper = startWithRewardedAdsHelper();
        AppLifeCycleMgr lifeCycle = ServiceManager.instance().getAppLifeCycleMgr();

        lifeCycle.onResume();
        await(() -> fetched.size() == 1);
        assertEquals(List.of(true), fetched);
        assertTrue(startupEvents.contains("configurationReady"));
        // The fetched zone replaces the local "localZone". sessionStartLocations has no local
        // value and comes only from the fetch. adColonyZone keeps "localColony" because the fetch
        // does not supply it.
        assertEquals("rewardedVideoZone", helper.getString("unityAdsZone"));
        assertEquals("sessionStart", helper.getString("sessionStartLocations"));
        assertEquals("localColony", helper.getString("adColonyZone"));

        // the server has no French configuration: the next session's fetch fails and the values stay
        ServiceManager.instance().setLanguage("fr");
        lifeCycle.onPaused();
        // Moving the clock 400 seconds forward after the pause makes the next onResume begin a new
        // session, which triggers the second fetch.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(400));
        lifeCycle.onResume();
        await(() -> fetched.size() == 2);
        assertEquals(List.of(true, false), fetched);
        // The value from the first fetch survives the failed second fetch.
        assertEquals("rewardedVideoZone", helper.getString("unityAdsZone"));
    }

    @Test
    public void unreachableServerLeavesTheLocalValuesAndStillStartsTheApp() throws Exception {
        // No server is started in this test, so the only fetch reports false.
        ConfigurationRVFetcherHelper helper = startWithRewardedAdsHelper();
        ServiceManager.instance().getAppLifeCycleMgr().onResume();

        await(() -> fetched.size() == 1);
        assertEquals(List.of(false), fetched);
        assertEquals("localZone", helper.getString("unityAdsZone"));
        // configurationReady is still delivered, so a failed fetch does not hold back startup.
        assertTrue(startupEvents.contains("configurationReady"));
    }

    @Test
    public void analyticsEventsReachFlurryAndTimedOnesEnd() throws Exception {
        // Clearing sCalls keeps entries from earlier tests out of the checks below.
        FlurryAgent.sCalls.clear();
        ServiceManager.start(activity, startupDelegate, null).getAppLifeCycleMgr().onResume();
        Analytics analytics = ServiceManager.instance().getAnalytics();

        // The final true makes the event timed. It stays among the open timed events until
        // endLogEvent is called with the same name.
        analytics.logEvent("Application Shelf Usage / Duration", Map.of("location", "sessionStart"), true);
        assertTrue(FlurryAgent.sOpenTimedEvents.contains("Application Shelf Usage / Duration"));
        analytics.endLogEvent("Application Shelf Usage / Duration", null);
        assertFalse(FlurryAgent.sOpenTimedEvents.contains("Application Shelf Usage / Duration"));

        // the runtime config reports its failed run (no server) through the same analytics
        await(() -> FlurryAgent.sCalls.stream().anyMatch(call -> call.startsWith("logEvent Run Time Config")));
        // The Flurry session was opened with the configured key string.
        assertTrue(FlurryAgent.sCalls.contains("onStartSession FLURRY_API_KEY"));
    }

    @Test
    public void appsFlyerTracksOnResumeAndTheCampaignReachesTheTracker() {
        AppsFlyerLib.sTrackings.clear();
        // The launch URI carries utm_source and utm_campaign query parameters.
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("mpandroid://open?utm_source=newsletter&utm_campaign=spring"));
        Activity launched = Robolectric.buildActivity(Activity.class, launch).setup().get();

        ServiceManager manager = ServiceManager.start(launched, startupDelegate, null);
        // The tracker's first hit carries the campaign values read from the launch intent:
        // utm_source under "&cs" and utm_campaign under "&cn".
        Map<String, String> hit = GoogleAnalytics.getInstance(launched).getTracker("UA-00000000-1").hits.get(0);
        assertEquals("newsletter", hit.get("&cs"));
        assertEquals("spring", hit.get("&cn"));
        // Starting alone does not track with AppsFlyer.
        assertTrue(AppsFlyerLib.sTrackings.isEmpty());

        manager.getAppLifeCycleMgr().onResume();
        // onResume tracks exactly once, with the package name and the dev key string.
        assertEquals(List.of("com.privotec.mpandroid APPSFLYER_DEV_KEY"), AppsFlyerLib.sTrackings);
    }
}
