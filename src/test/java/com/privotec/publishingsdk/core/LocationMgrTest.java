/*
 * Tests the location manager end to end. This covers the app shelf, shown inside the activity or
 * on its own WebViewActivity, downloading the shelf with a fallback domain, and interstitial and
 * Chartboost locations that are cached, shown, closed and cached again. Each test calls start,
 * which builds the SDK from the shipped psdk.json with optional text replacements, registers the
 * two delegates below and resumes. The test then waits until the callbacks it needs have been
 * recorded in events. Assertions check show's LocationMgrStatus, views found in the activity's
 * decor view, the activities started and the order of recorded events.
 */
package com.privotec.publishingsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.chartboost.sdk.Chartboost;
import com.flurry.android.FlurryAgent;
import com.privotec.monetization.R;
import com.privotec.publishingsdk.monetization.appshelf.WebViewActivity;
import com.privotec.publishingsdk.services.AppShelfService;
import com.privotec.publishingsdk.services.AppshelfDelegate;
import com.privotec.publishingsdk.services.LocationMgr;
import com.privotec.publishingsdk.services.LocationMgrDelegate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationMgrTest extends PSDKTestSupport {
    /**
     * Delegate callbacks append tagged strings such as "loaded:moreApps" or "sound:" plus a path,
     * so a test can check both which callbacks fired and their order.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();

    private final LocationMgrDelegate locationDelegate = new LocationMgrDelegate() {
        // These tests do not check configuration loading, so this callback records nothing.
        @Override public void onConfigurationLoaded() { }
        @Override public void onLocationLoaded(String location) { events.add("loaded:" + location); }
        @Override public void onLocationFailed(String location, PublishingSDKErrors error) { events.add("failed:" + location); }
        @Override public void onShown(String location) { events.add("shown:" + location); }
        @Override public void onClosed(String location) { events.add("closed:" + location); }
    };

    private final AppshelfDelegate appshelfDelegate = new AppshelfDelegate() {
        @Override public void onPlaySound(String soundFile) { events.add("sound:" + soundFile); }
    };

    /** Starts the SDK from the shipped psdk.json, edited by the replacement pairs, and resumes it. */
    private LocationMgr start(String... replacements) throws Exception {
        // The path is relative to the working directory the tests run in.
        String json = new String(Files.readAllBytes(new File("src/main/assets/psdk.json").toPath()));
        // The arguments must come in pairs, target then replacement, applied in order.
        // String.replace changes every occurrence of the target, not just the first.
        for (int i = 0; i < replacements.length; i += 2) {
            json = json.replace(replacements[i], replacements[i + 1]);
        }
        // A server started earlier in the same test is reused; otherwise the default stubs/server
        // tree is served.
        if (server == null) {
            startServer(new File("stubs/server"));
        }
        // The delegates are registered on the class before setup, so they are in place when the
        // locations start loading on resume.
        ServiceManager.setLocationMgrDelegate(locationDelegate);
        ServiceManager.setAppshelfDelegate(appshelfDelegate);
        // setup takes the edited JSON text; onResume then starts loading the configured locations.
        ServiceManager manager = ServiceManager.setup(json, activity, startupDelegate, null);
        manager.getAppLifeCycleMgr().onResume();
        return manager.getLocationMgr();
    }

    /**
     * Depth-first search that checks each view before its children and returns the first view of
     * the given type. It returns null when there is none, which tests use to confirm that a shelf
     * has closed.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View decor() {
        return activity.getWindow().getDecorView();
    }

    /**
     * This is the cache directory a location's shelf is expected to be unpacked into; the loaded
     * URLs and sound paths below are checked against it.
     */
    private String shelfDir(String location) {
        return new File(activity.getCacheDir(), "appshelf/" + location).getPath();
    }

    @Test
    public void appShelfOpensInPlaceAndItsLinksCloseOpenAppsPlaySoundsAndLog() throws Exception {
        FlurryAgent.sCalls.clear();
        LocationMgr locationMgr = start();
        // Both app shelf locations must finish loading before show can return Ready for them.
        await(() -> events.contains("loaded:sessionStart") && events.contains("loaded:moreApps"));

        assertEquals(LocationMgrStatus.Ready, locationMgr.show("sessionStart"));
        WebView webView = find(decor(), WebView.class);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The shelf page is index.html from the unpacked directory, loaded with a width query
        // parameter.
        assertTrue(url, url.startsWith("file://" + shelfDir("sessionStart") + "/index.html?width="));
        assertTrue(new File(shelfDir("sessionStart"), "open.mp3").exists());
        // Neither cross-access setting for file URLs may be on, even though the page itself is a
        // file URL.
        assertFalse(webView.getSettings().getAllowFileAccessFromFileURLs() || webView.getSettings().getAllowUniversalAccessFromFileURLs());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, url);
        // soundFile "x" is resolved against the shelf directory before onPlaySound gets it, as the
        // expected event list below shows.
        assertTrue(client.shouldOverrideUrlLoading(webView, "privotec://playSound?soundFile=x"));
        client.shouldOverrideUrlLoading(webView, "privotec://analytics?event_name=Shelf%20Seen&tab=games");
        // event_name becomes the event name, decoded from %20, and the remaining query parameters
        // become its map.
        assertTrue(FlurryAgent.sCalls.contains("logEvent Shelf Seen {tab=games}"));
        client.shouldOverrideUrlLoading(webView, "privotec://appshelf?close=1&scroll=0&skinType=default");
        // Reading from the shown entry to the end fixes the order: shown, then the sound, then
        // closed.
        assertEquals(List.of("shown:sessionStart", "sound:" + shelfDir("sessionStart") + "/x", "closed:sessionStart"),
                events.subList(events.indexOf("shown:sessionStart"), events.size()));
        assertNull(find(decor(), WebView.class));
        // A close through a link is not counted as a back-button close.
        assertFalse(ServiceManager.instance().getAppShelfService().isClosedByBackButton());

        // an app link closes the shelf and opens the app's store page
        assertEquals(LocationMgrStatus.Ready, locationMgr.show("moreApps"));
        webView = find(decor(), WebView.class);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "privotec://appshelf?id=com.privotec.othergame&appName=Other&appNumber=1&totalAppsCount=1&scroll=0");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=com.privotec.othergame", opened.getDataString());
        assertEquals("closed:moreApps", events.get(events.size() - 1));

        // without a store app to open the link, it only closes the shelf
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals(LocationMgrStatus.Ready, locationMgr.show("moreApps"));
        webView = find(decor(), WebView.class);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "privotec://appshelf?id=com.privotec.othergame&scroll=0");
        assertNull(find(decor(), WebView.class));
    }

    @Test
    public void appShelfOnItsOwnActivityTalksThroughBroadcastsAndBackClosesIt() throws Exception {
        // Switching openOnNewActivity to "yes" makes the shelf open on WebViewActivity instead of
        // in place.
        LocationMgr locationMgr = start("\"openOnNewActivity\": \"no\"", "\"openOnNewActivity\": \"yes\"");
        await(() -> events.contains("loaded:moreApps"));

        assertEquals(LocationMgrStatus.Ready, locationMgr.show("moreApps"));
        // The shelf activity is started for a result. The test builds it from the same intent so
        // it can reach its WebView.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<WebViewActivity> shelf = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        WebView webView = shelf.get().findViewById(R.id.appShelfWebView);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("file://" + shelfDir("moreApps") + "/index.html?"));
        assertFalse(webView.getSettings().getAllowFileAccessFromFileURLs() || webView.getSettings().getAllowUniversalAccessFromFileURLs());

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "privotec://playSound?soundFile=tap.mp3");
        // The sound reaches the delegate only after the main looper runs, so the test waits for
        // it.
        await(() -> events.contains("sound:" + shelfDir("moreApps") + "/tap.mp3"));

        // Back finishes the shelf activity and is recorded as a back-button close.
        shelf.get().onBackPressed();
        assertTrue(shelf.get().isFinishing());
        await(() -> events.contains("closed:moreApps"));
        assertTrue(ServiceManager.instance().getAppShelfService().isClosedByBackButton());
    }

    @Test
    public void shelfIsTakenFromTheFallbackDomainAndFailsWhenNeitherHasIt() throws Exception {
        // The primary domain moves to port 1, away from the server, and moreApps asks for an
        // archive the server tree lacks. sessionStart still loads, so it must come from the
        // fallback domain.
        LocationMgr locationMgr = start("\"serverDomain\": \"http://localhost:18089\"", "\"serverDomain\": \"http://localhost:1\"",
                "\"moreApps\": \"/appshelf/shelf.zip\"", "\"moreApps\": \"/appshelf/missing.zip\"");
        await(() -> events.contains("failed:moreApps") && events.contains("loaded:sessionStart"));

        assertEquals(LocationMgrStatus.NotReady, locationMgr.show("moreApps"));
        AppShelfService appShelf = ServiceManager.instance().getAppShelfService();
        // The failed shelf location leaves the base core error as the service's last error, while
        // the other shelf location stays ready.
        assertEquals(PublishingSDKErrors.PSDK_CORE_BASE_ERROR, appShelf.getPSDKLastError());
        assertTrue(appShelf.isLocationReady("sessionStart"));
    }

    @Test
    public void interstitialIsCachedThroughAppLovinShownClosedAndCachedAgain() throws Exception {
        LocationMgr locationMgr = start();
        await(() -> events.contains("loaded:interstitial"));

        assertEquals(LocationMgrStatus.Ready, locationMgr.show("interstitial"));
        // The ad view appears asynchronously, so the test waits for its tag in the decor view.
        await(() -> decor().findViewWithTag(com.applovin.adview.b.VIEW_TAG) != null);
        decor().findViewWithTag(com.applovin.adview.b.CLOSE_TAG).performClick();
        // Clicking the close view reports closed at once; the last event is read without waiting.
        assertEquals("closed:interstitial", events.get(events.size() - 1));
        assertNull(decor().findViewWithTag(com.applovin.adview.b.VIEW_TAG));

        // the shown ad is used up until the next one arrives
        assertEquals(LocationMgrStatus.NotReady, locationMgr.show("interstitial"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1)); // the LocationMgr caches again 1 ms after a close
        // A second loaded:interstitial marks the new ad, and only then is show Ready again.
        await(() -> events.stream().filter("loaded:interstitial"::equals).count() == 2);
        assertEquals(LocationMgrStatus.Ready, locationMgr.show("interstitial"));
    }

    @Test
    public void interstitialWhoseProviderClassIsMissingIsNeverReady() throws Exception {
        // Renaming the provider class means interstitial never reports loaded, so waiting for
        // preLevel gives startup time to run instead.
        LocationMgr locationMgr = start("AppLovinInterstitialsAdsProviders", "NoSuchProvider");
        await(() -> events.contains("loaded:preLevel"));
        assertEquals(LocationMgrStatus.NotReady, locationMgr.show("interstitial"));
    }

    @Test
    public void chartboostLocationIsCachedShownOnceAtATimeAndClosed() throws Exception {
        LocationMgr locationMgr = start();
        await(() -> events.contains("loaded:preLevel") && events.contains("loaded:postLevel"));

        assertEquals(LocationMgrStatus.Ready, locationMgr.show("preLevel"));
        // While preLevel is showing, postLevel is NotReady even though it has loaded.
        assertEquals(LocationMgrStatus.NotReady, locationMgr.show("postLevel"));
        await(() -> events.contains("shown:preLevel"));
        // onBackPressed returns true while an ad is open and closes it; the second call returns
        // false because nothing is open.
        assertTrue(Chartboost.onBackPressed());
        assertEquals("closed:preLevel", events.get(events.size() - 1));
        assertFalse(Chartboost.onBackPressed());

        // A location the configuration does not name is NotConfigured rather than NotReady.
        assertEquals(LocationMgrStatus.NotConfigured, locationMgr.show("replayLevel"));
        // preLevel is cached again after its close, so the test waits for its second loaded event.
        await(() -> events.stream().filter("loaded:preLevel"::equals).count() == 2);
        assertEquals(LocationMgrStatus.Ready, locationMgr.show("preLevel"));
        await(() -> events.stream().filter("shown:preLevel"::equals).count() == 2);
        // This time the ad is closed through its close view rather than back.
        decor().findViewWithTag(Chartboost.CLOSE_TAG).performClick();
        assertEquals("closed:preLevel", events.get(events.size() - 1));
    }

    @Test
    public void chartboostLocationThatFailsOfflineIsAskedAgainAMinuteLater() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline start.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LocationMgr locationMgr = start();
        await(() -> events.contains("failed:preLevel") && events.contains("failed:postLevel"));
        assertEquals(LocationMgrStatus.NotReady, locationMgr.show("preLevel"));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Advancing the main looper sixty seconds runs the retry scheduled after the offline
        // failures.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        await(() -> events.contains("loaded:preLevel") && events.contains("loaded:postLevel"));
        assertEquals(LocationMgrStatus.Ready, locationMgr.show("preLevel"));
    }

    @Test
    public void appShelfWithoutLocationsLeavesTheOtherLocationsWorking() throws Exception {
        // Renaming the "locations": key leaves the app shelf with no locations, while the other
        // location types keep loading.
        LocationMgr locationMgr = start("\"locations\":", "\"otherLocations\":");
        await(() -> events.contains("loaded:interstitial"));
        assertEquals(LocationMgrStatus.NotConfigured, locationMgr.show("moreApps"));
    }

    @Test
    public void psdkJsonWithAnUnknownOrSharedLocationIsRefused() throws Exception {
        // Each row holds the text to replace, its replacement, and the exact message the refused
        // start must throw.
        String[][] refused = {
                {"\"moreApps\": \"/appshelf/shelf.zip\"", "\"shop\": \"/appshelf/shelf.zip\"",
                        "Invalid AppShelf location name: shop"},
                {"\"chartboostLocations\": \"preLevel,postLevel\"", "\"chartboostLocations\": \"preLevel,sessionStart\"",
                        "Invalid configuration, location 'sessionStart' exist in both AppShelf and Chartboost"},
        };
        for (String[] replacement : refused) {
            RuntimeException e = assertThrows(RuntimeException.class, () -> start(replacement[0], replacement[1]));
            assertEquals(replacement[2], e.getMessage());
            // A refused setup still leaves a ServiceManager instance, which is destroyed so the
            // next row starts fresh.
            ServiceManager.mServiceManager.onDestroy();
        }
    }
}
