/*
 * Tests the publishing SDK's banner service. The tests cover the waterfall of ad providers built
 * from the fetched configuration, which view shows in the shared layout, and the delegate events
 * the game hears. Before each test, a fresh RelativeLayout and a delegate recording shown, hidden,
 * failed and configurationUpdate in events are registered, and the house-ad image is copied into
 * the served files. startAndFetch starts ServiceManager, broadcasts a connectivity change and
 * resumes the app, then waits for the first configuration update. fetchInANewSession pauses, moves
 * the clock forward and resumes to fetch again. The JSON passed to serve decides the provider list
 * and display flags that the tests then read from BannersImpl.
 */
package com.privotec.publishingsdk.banners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdView;
import com.millennialmedia.android.MMAdView;
import com.privotec.publishingsdk.adsproviders.applovin.AppLovinAdsProviders;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.PSDKTestSupport;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.BannersDelegate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BannersTest extends PSDKTestSupport {
    /**
     * The tests serve their banner JSON at this path.
     */
    private static final String CONFIGURATION = "configuration/google/com.privotec.mpandroid/1.0/landscape/en.json";

    /**
     * Records delegate events in arrival order; assertions compare the whole list, so extra events
     * fail them.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();
    private RelativeLayout layout;

    @Before
    public void setBannersDelegateAndLayout() throws Exception {
        layout = new RelativeLayout(activity);
        ServiceManager.setBannersDelegateAndLayout(layout, new BannersDelegate() {
            @Override public void onBannerShown() { events.add("shown"); }
            @Override public void onBannerHidden() { events.add("hidden"); }
            @Override public void onBannerFailed() { events.add("failed"); }
            @Override public void onBannerConfigurationUpdate() { events.add("configurationUpdate"); }
        });
        File houseAd = new File(serverRoot(), "houseads/banner.png");
        houseAd.getParentFile().mkdirs();
        // Files.copy without options fails if the target already exists, so this step relies on
        // the served root not yet holding the image.
        Files.copy(Paths.get("stubs/server/houseads/banner.png"), houseAd.toPath());
    }

    private BannersImpl startAndFetch() throws Exception {
        BannersImpl banners = (BannersImpl) ServiceManager.start(activity, startupDelegate, null).getBanners();
        // A connectivity broadcast and a resume are sent after start, and the method returns only
        // after the first configurationUpdate.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ServiceManager.instance().getAppLifeCycleMgr().onResume();
        await(() -> events.contains("configurationUpdate"));
        return banners;
    }

    private void fetchInANewSession(int updates) throws Exception {
        AppLifeCycleMgr lifeCycle = ServiceManager.instance().getAppLifeCycleMgr();
        lifeCycle.onPaused();
        // Moving the clock 400 seconds between pause and resume is what this helper relies on to
        // make the resume trigger another configuration fetch.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(400));
        lifeCycle.onResume();
        // updates is the running total of configurationUpdate events, not the count of new ones,
        // so it is 2 after the first refetch and 3 after the second.
        await(() -> events.stream().filter("configurationUpdate"::equals).count() == updates);
    }

    private static List<String> names(List<AdsService> services) {
        List<String> names = new ArrayList<String>();
        for (AdsService service : services) {
            names.add(service.getName());
        }
        return names;
    }

    /** Whether the layout shows (a view holding) a view of this type. */
    private static boolean shows(ViewGroup group, Class<?> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // && binds tighter than ||, so a child matches by its own type or by holding a
            // matching view at any depth.
            if (type.isInstance(child) || child instanceof ViewGroup && shows((ViewGroup) child, type)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void showRunsTheWaterfallFromTheHouseAdToTheFirstProviderWithAnAdAndBack() throws Exception {
        // InMobi gets an adKey it refuses and Millennial a valid one, so the waterfall is expected
        // to settle on Millennial.
        serve(CONFIGURATION, "{\"banners\": {\"adDisplayTime\": \"1\", \"bannersProviders\": [{\"provider\": \"inmobi\", \"adKey\": \"no such site\"}, {\"provider\": \"millennial\", \"adKey\": \"12345\"}]}}");
        final BannersImpl banners = startAndFetch();
        // Providers keep their configured order, and HouseAds is appended last.
        assertEquals(List.of("Inmobi", "Millennial", "HouseAds"), names(banners.mAdsServices));
        await(() -> banners.mHouseAdsService.isReady());

        // the house ad shows at once; InMobi refuses its site id, so Millennial's banner replaces it
        assertTrue(banners.show());
        assertEquals(List.of("configurationUpdate", "shown"), events);
        // Once Millennial's view is in the layout, the house ad's ImageView must be gone, and the
        // impression is logged to Flurry with the provider name.
        await(() -> shows(layout, MMAdView.class));
        assertFalse(shows(layout, ImageView.class));
        assertTrue(FlurryAgent.sCalls.contains("logEvent Ad Impression {provider=Millennial}"));

        // without a network every provider fails at the next rotation and the house ad comes back
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network and broadcasting the change makes every provider fail, so
        // the layout returns to the house-ad image.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> shows(layout, ImageView.class));
        assertFalse(shows(layout, MMAdView.class));

        // hide must empty the layout and add exactly one hidden event.
        banners.hide();
        await(() -> layout.getChildCount() == 0);
        assertEquals(List.of("configurationUpdate", "shown", "hidden"), events);
    }

    @Test
    public void showBeforeAnyAdIsReadyShowsTheFirstAdThatArrives() throws Exception {
        // The house-ad URL names an image that is not among the copied files, so no ad is ready
        // when show is called. show still returns true and reports shown, and Millennial's view
        // appears later.
        serve(CONFIGURATION, "{\"banners\": {\"houseAdsImageUrl\": \"http://localhost:18089/houseads/none.png\","
                + " \"bannersProviders\": [{\"provider\": \"millennial\", \"adKey\": \"12345\"}]}}");
        BannersImpl banners = startAndFetch();
        assertTrue(banners.show());
        await(() -> shows(layout, MMAdView.class));
        assertEquals(List.of("configurationUpdate", "shown"), events);
    }

    @Test
    public void appLovinBannerViewIsMadeOnTheUiThreadForACallerOnAnotherThread() throws Exception {
        final AppLovinAdsProviders provider = new AppLovinAdsProviders(activity, "APPLOVIN_SDK_KEY", "landscape");
        final View[] view = new View[1];
        Thread caller = new Thread(() -> view[0] = provider.createAdView(null));
        // The test holds the provider's monitor while the caller thread asks for a view, so the
        // caller can only wait in BLOCKED state.
        synchronized (provider) {
            // the UI thread makes the view before the caller gets to wait for it
            caller.start();
            await(() -> caller.getState() == Thread.State.BLOCKED);
            // Idling the main looper runs the posted view creation while the caller is still
            // blocked.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After the monitor is released, the caller must finish within five seconds and return a
        // RelativeLayout.
        caller.join(5000);
        assertFalse(caller.isAlive());
        assertTrue(view[0] instanceof RelativeLayout);
    }

    @Test
    @Config(qualifiers = "w800dp-h480dp")
    public void fetchedConfigurationRebuildsTheWaterfallAndSetsWhereAndWhetherBannersShow() throws Exception {
        BannersImpl banners = startAndFetch();
        // the fetch failed: psdk.json's providers, at the bottom, and a leaderboard-high banner on this wide screen
        assertEquals(List.of("Inmobi", "Millennial", "StartApp", "Applovin", "Admob", "HouseAds"), names(banners.mAdsServices));
        // These defaults apply when the fetch fails: banners at the bottom, no scene scaling and
        // no blocking view.
        assertFalse(banners.isAlignedToTop());
        assertFalse(banners.shouldScaleScene());
        assertFalse(banners.isBlockingViewNeeded());
        assertEquals(90f, banners.getAdHeight(), 0f);

        serve(CONFIGURATION, "{\"banners\": {\"showAdsAtTop\": \"yes\", \"scaleScene\": \"yes\", \"showBlockingAdsView\": \"yes\","
                + " \"houseAdsMode\": \"disable\", \"bannersProviders\": [{\"provider\": \"admob\", \"adKey\": \"ca-app-pub-1/2\"}]}}");
        fetchInANewSession(2);
        // With a single AdMob provider the waterfall becomes Admob then HouseAds; the house ads
        // stay listed even when disabled.
        assertEquals(List.of("Admob", "HouseAds"), names(banners.mAdsServices));
        assertTrue(banners.isAlignedToTop());
        assertTrue(banners.shouldScaleScene());
        assertTrue(banners.isBlockingViewNeeded());

        await(() -> banners.mHouseAdsService.isReady());
        // a disabled house ad counts as shown; AdMob's banner then shows at the top over the blocking strip
        assertTrue(banners.show());
        assertEquals(List.of("configurationUpdate", "configurationUpdate", "shown"), events);
        await(() -> shows(layout, AdView.class));
        assertEquals(2, layout.getChildCount());
        // The banner is the second child, drawn after the blocking strip, and its rules align it
        // to the parent's top.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getChildAt(1).getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);

        serve(CONFIGURATION, "{\"banners\": {\"showBannerAds\": \"no\", \"scaleScene\": \"yes\","
                + " \"bannersProviders\": [{\"provider\": \"startapp\", \"adKey\": \"1;2\"}]}}");
        fetchInANewSession(3);
        assertEquals(List.of("StartApp", "HouseAds"), names(banners.mAdsServices));
        // showBannerAds set to no turns banners off: the refetch hides the shown banner before its
        // configurationUpdate is reported.
        assertEquals(List.of("configurationUpdate", "configurationUpdate", "shown", "hidden", "configurationUpdate"), events);
        // After that, show returns false, the service is inactive, scaleScene is ignored and the
        // layout is empty.
        assertFalse(banners.show());
        assertFalse(banners.isActive());
        assertFalse(banners.shouldScaleScene());
        assertEquals(0, layout.getChildCount());
    }
}
