/*
 * Exercises ServiceManager under Robolectric. start builds a manager without being handed any
 * JSON, while setup takes the psdk JSON text. Each test then drives the lifecycle manager, logger,
 * YouTube view or Unity entry point that the manager returns. All tests share the inherited
 * activity, startup delegate, recorded startupEvents and local HTTP server. Many results arrive
 * later on another thread or the main looper, so the tests poll with await instead of asserting at
 * once. Pause lengths are produced by advancing ShadowSystemClock, and the logger test reaches the
 * server by setting HTTP proxy system properties.
 */
package com.privotec.publishingsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privotec.publishingsdk.core.unity.UnityStartupDelegate;
import com.privotec.publishingsdk.core.utils.PublishingSDKAppLogger;
import com.privotec.publishingsdk.core.utils.PublishingSDKFileUtils;
import com.privotec.publishingsdk.monetization.unity.UnityLocationMgrDelegate;
import com.privotec.publishingsdk.rewardedads.unity.UnityRewardedAdsDelegate;
import com.privotec.publishingsdk.services.YouTubeWebView;
import com.privotec.publishingsdk.services.YouTubeWebViewDelegate;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServiceManagerTest extends PSDKTestSupport {

    @Test
    public void startReadsPsdkJsonAndWiresItsServices() {
        ServiceManager manager = ServiceManager.start(activity, startupDelegate, "fr");

        assertNotNull(manager);
        assertNotNull(manager.getAppLifeCycleMgr());
        assertNotNull(manager.getLogger());
        assertNotNull(manager.getRuntimeConfig());
        assertNotNull(manager.getGameLevelData());

        manager.setLogLevel(PublishingSDKAppLogger.Warning);
        assertEquals(PublishingSDKAppLogger.Warning, manager.getLogger().mLogLevel);
        // A level outside the known range, such as 7, is expected to become None rather than being
        // kept or rejected.
        manager.setLogLevel(7);
        assertEquals(PublishingSDKAppLogger.None, manager.getLogger().mLogLevel);
    }

    @Test
    public void psdkJsonWithoutStoreGivesNoServiceManager() {
        // The JSON carries a global section and nothing else, and setup is expected to give null
        // for it instead of a manager.
        String json = "{\"global\": {\"language\": \"en\", \"orientation\": \"landscape\"}}";
        assertNull(ServiceManager.setup(json, activity, startupDelegate, null));
    }

    @Test
    public void resumeStateFollowsThePauseLength() {
        AppLifeCycleMgr lifeCycle = ServiceManager.setup("{" + GLOBAL + "}", activity, startupDelegate, null).getAppLifeCycleMgr();
        final List<AppLifeCycleResumeState> states = new ArrayList<AppLifeCycleResumeState>();
        lifeCycle.register(new AppLifeCycleDelegate() {
            @Override public void onResume(AppLifeCycleResumeState state) { states.add(state); }
        });

        // The first resume has no pause before it and is expected to report RESTART_APP. Pauses of
        // 10 s, 400 s and 4000 s then map to RESUME, NEW_SESSION and RESTART_APP. So one threshold
        // lies between 10 and 400 seconds and another between 400 and 4000 seconds.
        lifeCycle.onResume();
        for (long pauseSeconds : new long[] {10, 400, 4000}) {
            lifeCycle.onPaused();
            ShadowSystemClock.advanceBy(Duration.ofSeconds(pauseSeconds));
            lifeCycle.onResume();
        }

        assertEquals(List.of(AppLifeCycleResumeState.ALCRS_RESTART_APP, AppLifeCycleResumeState.ALCRS_RESUME,
                AppLifeCycleResumeState.ALCRS_NEW_SESSION, AppLifeCycleResumeState.ALCRS_RESTART_APP), states);
        // By the end, the startup delegate must have seen exactly these two events, in this order,
        // and no duplicates from the repeated resumes.
        assertEquals(List.of("configurationReady", "psdkReady"), startupEvents);
    }

    @Test
    public void splashShowsOnRestartUntilReadyThenPSDKIsReady() throws Exception {
        ServiceManager.start(activity, startupDelegate, null).getAppLifeCycleMgr().onResume();
        final ViewGroup content = activity.findViewById(android.R.id.content);

        // The splash ImageView is the single content child, and configurationReady is already out
        // while it shows. psdkReady only comes after the splash is removed, so the second wait
        // checks both conditions together.
        await(() -> content.getChildCount() == 1 && startupEvents.contains("configurationReady"));
        assertTrue(content.getChildAt(0) instanceof ImageView);
        assertEquals(List.of("configurationReady"), startupEvents);

        await(() -> content.getChildCount() == 0 && startupEvents.contains("psdkReady"));
    }

    @Test
    public void splashImageThatCannotBeOpenedIsSkipped() throws Exception {
        // A splash image path that cannot be opened must not stall startup, so psdkReady still has
        // to arrive.
        ServiceManager.setup("{" + GLOBAL + ", \"splash\": {\"enabled\": \"yes\", \"images\": [{\"imagepath\": \"missing.png\", \"mintime\": \"100\"}]}}",
                activity, startupDelegate, null).getAppLifeCycleMgr().onResume();
        await(() -> startupEvents.contains("psdkReady"));
    }

    @Test
    public void loggerSendsItsLinesOnPauseAndKeepsThemWhenSendingFails() throws Exception {
        serverRoot();
        final ServiceManager manager = ServiceManager.setup("{" + GLOBAL + "}", activity, startupDelegate, null);
        manager.setLogLevel(PublishingSDKAppLogger.Info);
        final File logFile = new File(activity.getCacheDir(), "ttpsdk/PSDK.log");
        try {
            manager.getLogger().log("Test", "first line", PublishingSDKAppLogger.Error);
            await(() -> read(logFile).contains("first line"));
            assertTrue(new PublishingSDKFileUtils().appendLine(temp.newFile().getPath(), "a line"));
            // Pointing the HTTP proxy at the test server makes the logger's upload land in
            // server.posts whatever host it names. The finally block clears both properties so
            // later tests connect directly.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", Integer.toString(SERVER_PORT));
            manager.getAppLifeCycleMgr().onPaused();
            // A successful send removes the log file, so the next line starts a new one.
            assertFalse(logFile.exists());
            assertTrue(server.posts.get(0).contains("first line"));

            manager.getLogger().log("Test", "second line", PublishingSDKAppLogger.Error);
            await(() -> read(logFile).contains("second line"));
            // With the server stopped the upload fails, and the pause must leave the unsent line
            // in the file.
            server.stop();
            manager.getAppLifeCycleMgr().onPaused();
            assertTrue(read(logFile).contains("second line"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /**
     * Gives an empty string while the file does not exist yet, so await can keep polling until the
     * logger has written it.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (java.io.IOException e) {
            return "";
        }
    }

    @Test
    public void youTubeWebViewLoadsIntoItsLayoutAndDownloadsThumbnails() throws Exception {
        serve("thumbs/v1.jpg", "jpeg bytes");
        final List<String> events = new CopyOnWriteArrayList<String>();
        YouTubeWebViewDelegate delegate = new YouTubeWebViewDelegate() {
            @Override public void onLoad() { }
            @Override public void onError() { }
            @Override public void onClose() { }
            @Override public void onImageDownload(String videoId, String url, boolean ok, ConnectorStatus status) {
                events.add(videoId + ":" + ok + ":" + status);
            }
        };
        ServiceManager manager = ServiceManager.start(activity, startupDelegate, null);

        assertTrue(manager.createYouTubeWebView(50, 50, 80, 80, delegate));
        YouTubeWebView youTube = manager.getYouTubeService();
        assertTrue(youTube.isCreated());
        RelativeLayout layout = new RelativeLayout(activity);
        youTube.loadUrl("https://www.youtube.com/embed/v1", layout);
        // Loading again before the first page finished must not add a second WebView to the
        // layout.
        youTube.loadUrl("https://www.youtube.com/embed/v1", layout); // before the first page finished
        assertEquals(1, layout.getChildCount());
        WebView webView = (WebView) layout.getChildAt(0);

        File thumbnail = new File(temp.getRoot(), "v1.jpg");
        String base = "http://localhost:" + SERVER_PORT + "/thumbs/";
        // Only v1 is served, so the two downloads report Ready and Error. They may finish in
        // either order, which is why the check uses containsAll after waiting for both.
        youTube.downloadThumnail("v1", base + "v1.jpg", thumbnail.getPath());
        youTube.downloadThumnail("v2", base + "v2.jpg", new File(temp.getRoot(), "v2.jpg").getPath());
        await(() -> events.size() == 2);

        assertTrue(events.containsAll(List.of("v1:true:Ready", "v2:false:Error")));
        assertEquals("jpeg bytes", new String(Files.readAllBytes(thumbnail.toPath())));

        // destroyed while its page still loads
        youTube.destroy();
        assertEquals(0, layout.getChildCount());
        // The page finishing after destroy is delivered by hand, so the test fails if the client
        // throws once its view is gone.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
    }

    @Test
    public void unityStartFromAnotherThreadReachesUnityPlayer() throws Exception {
        // sMessages is static and outlives tests, so it is emptied before this test records into
        // it.
        UnityPlayer.sMessages.clear();
        final ServiceManager[] started = new ServiceManager[1];
        // unityStart runs off the main thread. Waiting until that thread ends guarantees
        // started[0] is set before it is read.
        Thread unityThread = new Thread(() -> started[0] = ServiceManager.unityStart("{" + GLOBAL + "}", activity, "en", new UnityStartupDelegate()));
        unityThread.start();
        await(() -> !unityThread.isAlive());

        started[0].getAppLifeCycleMgr().onResume();
        new UnityLocationMgrDelegate().onLocationLoaded("sessionStart");
        new UnityRewardedAdsDelegate().adIsReady();

        // Each Unity delegate forwards its event to UnityPlayer as a PsdkEventSystem message. The
        // expected order is startup first, then location, then rewarded ad, as the calls above are
        // made.
        assertEquals(List.of("PsdkEventSystem.OnConfigurationReady()", "PsdkEventSystem.OnPSDKReady()",
                "PsdkEventSystem.OnLocationLoaded(sessionStart)", "PsdkEventSystem.OnRewardedAdIsReady()"), UnityPlayer.sMessages);
    }
}
