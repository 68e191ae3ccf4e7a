/*
 * Exercises the app's services under a started MainActivity, each fetched from the root injector.
 * It covers plist parsing, user data persistence, S3 downloads and their failure reports, bitmap
 * transforms and permissions, the delayed progress dialog, and the YouTube bridge's web view.
 * Calls the game receives are read back from gameCalls. Work handed to other threads is awaited,
 * and work posted to the main looper is run by idling it, before anything is asserted.
 */
package com.privotec.mpandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Looper;
import android.util.Pair;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.privotec.mobile.acs.services.ConfigurationService;
import com.privotec.mobile.acs.services.ProgressDialogService;
import com.privotec.mobile.acs.services.RepositoryService;
import com.privotec.mobile.acs.services.S3Service;
import com.privotec.mobile.acs.services.UserDataService;
import com.privotec.mobile.acs.services.UtilsService;
import com.privotec.mobile.acs.services.XmlService;
import com.privotec.mobile.acs.services.YouTubeServiceBridge;
import com.privotec.mobile.acs.services.di.DI;
import com.privotec.publishingsdk.core.ServiceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;

public class AppServicesTest extends AppTestSupport {

    @Test
    public void xmlServiceReadsTheStorePlistsAndReportsABrokenOne() throws Exception {
        startMainActivity();
        RepositoryService repository = service(RepositoryService.class);

        // The keys must arrive in exactly this order, which the assertion needs the returned map
        // to keep. A Vector equals a List.of with the same elements, since List equality compares
        // elements in order.
        Pair<Map<String, Vector<String>>, Vector<String>> items = XmlService.getInAppItemsIDsUsingParser(repository.resolveFilename("MKStoreKitConfigs.plist"));
        assertEquals(List.of("fullversion", "removeads", "level2", "pack", "level3"), List.copyOf(items.first.keySet()));
        // pack maps to level3, its one listed item.
        assertEquals(List.of("level3"), items.first.get("pack"));
        assertEquals(List.of("com.privotec.mpandroid.coins"), items.second);
        assertEquals(List.of("pack"), XmlService.getRemoveAdsInAppItemsIDsUsingParser(repository.resolveFilename("RemoveAds.plist")));

        File broken = temp.newFile("broken.plist");
        // The array is never closed, so the parse fails: the result is null and an alert opens
        // whose title names MKStoreKitConfigs.plist rather than the file given.
        Files.write(broken.toPath(), "<plist><dict><key>Non-Consumables</key><array></dict></plist>".getBytes());
        assertNull(XmlService.getInAppItemsIDsUsingParser(broken.getPath()));
        assertEquals("Error parsing MKStoreKitConfigs.plist", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void userDataSurvivesSaveAndANewInstance() throws Exception {
        startMainActivity();
        UserDataService userData = service(UserDataService.class);
        // Values go in as strings, and the three-argument form is read back with get(key,
        // "progress").
        userData.put("numOfSessions", "3");
        userData.put("level", "7", "progress");
        userData.save();

        // A fresh instance only has what save() wrote, so both values must survive the reload.
        UserDataService reloaded = savedUserData();
        assertEquals("3", reloaded.get("numOfSessions"));
        assertEquals("7", reloaded.get("level", "progress"));
    }

    @Test
    public void s3ServiceFetchesRemoteFilesAndReportsMissingAndUnreachableOnes() throws Exception {
        startMainActivity();
        serve("s3/levels/level1.json", "{\"level\": 1}");
        S3Service s3 = service(S3Service.class);
        File target = new File(temp.getRoot(), "files/levels/level1.json");

        // Both requests run off the test thread; the await holds until both outcomes are printed,
        // in whichever order they come.
        s3.loadRemoteResource("levels/level1.json", target.getPath());
        s3.loadRemoteResource("levels/level9.json", new File(temp.getRoot(), "files/levels/level9.json").getPath());
        await(() -> gameCalls.contains("S3ServiceWrapperJni.fileLoaded levels/level1.json")
                && gameCalls.contains("S3ServiceWrapperJni.fileDoesntExist levels/level9.json"));
        // The served body reaches the target path byte for byte.
        assertEquals("{\"level\": 1}", new String(Files.readAllBytes(target.toPath())));

        // With no active network the same request is reported unreachable, and the network stays
        // off to the end of the test.
        setNetwork(false);
        s3.loadRemoteResource("levels/level1.json", target.getPath());
        await(() -> gameCalls.contains("S3ServiceWrapperJni.fileNotReachable levels/level1.json"));

        service(ConfigurationService.class).set("s3CloudFrontDomain", "");
        S3Service unconfigured = new S3Service();
        // Holding the service's own m_Sync monitor keeps any thread that needs it waiting, and
        // injection happens inside the lock.
        Object sync = ReflectionHelpers.getField(unconfigured, "m_Sync");
        synchronized (sync) {
            // a request queued after the new service's thread found the queue empty, before it waits
            DI.getRootInjector().injectMembers(unconfigured);
            // Polls a thread dump until some thread is BLOCKED on exactly this monitor, matched by
            // identity hash. getLockInfo is only read after the BLOCKED check, when it is set.
            await(() -> Arrays.stream(ManagementFactory.getThreadMXBean().dumpAllThreads(true, false)).anyMatch(thread ->
                    thread.getThreadState() == Thread.State.BLOCKED && thread.getLockInfo().getIdentityHashCode() == System.identityHashCode(sync)));
            // Queued while the lock is still held, so the request lands before the blocked thread
            // can go on. The test then requires that request still be answered, as unreachable.
            unconfigured.loadRemoteResource("levels/level2.json", target.getPath());
        }
        await(() -> gameCalls.contains("S3ServiceWrapperJni.fileNotReachable levels/level2.json"));
    }

    @Test
    public void utilsTransformsBitmapsAndReadsPermissions() throws Exception {
        startMainActivity();
        UtilsService utils = service(UtilsService.class);
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                image.setRGB(x, y, x < 20 ? 0xff0000 : 0x0000ff);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);

        // decoded at a quarter (10x5), scaled to cover 6x6 (12x6) and cropped in its middle: red left, blue right
        Bitmap cropped = utils.transformBitmapData(png.toByteArray(), new Point(6, 6), false, 0);
        // Of the 12 columns, the middle six (3 to 8) are kept: three red, then three blue. So
        // pixel 0 is red and pixel 5, the end of row 0, is blue.
        int[] pixels = utils.getBitmapPixels(cropped);
        assertEquals(36, pixels.length);
        assertEquals(0xffff0000, pixels[0]);
        assertEquals(0xff0000ff, pixels[5]);

        // turned a quarter clockwise: red on top, blue below
        Bitmap rotated = utils.transformBitmapData(png.toByteArray(), new Point(6, 4), false, 90);
        // The 6x4 size requested comes back 4 wide and 6 tall after the 90 degree turn.
        assertEquals(4, rotated.getWidth());
        assertEquals(6, rotated.getHeight());
        assertEquals(0xffff0000, rotated.getPixel(0, 0));
        assertEquals(0xff0000ff, rotated.getPixel(0, 5));

        // mirrored: blue left, red right
        Bitmap mirrored = utils.transformBitmapData(png.toByteArray(), new Point(6, 6), true, 0);
        assertEquals(0xff0000ff, mirrored.getPixel(0, 0));
        assertEquals(0xffff0000, mirrored.getPixel(5, 0));

        // no desired size: the decoded size
        assertEquals(10, utils.transformBitmapData(png.toByteArray(), new Point(0, 0), false, 0).getWidth());

        // Expects INTERNET to be granted to this app and CAMERA not.
        assertTrue(utils.hasPermission("android.permission.INTERNET"));
        assertFalse(utils.hasPermission("android.permission.CAMERA"));
    }

    @Test
    public void progressDialogShowsAfterTheDelayUnlessHiddenAndFollowsPauses() throws Exception {
        MainActivity activity = startMainActivity();
        service(ConfigurationService.class).set("busyIndicatorDelay", "0.2");
        final ProgressDialogService progress = service(ProgressDialogService.class);
        progress.initService(activity);
        // The dialog object is read out of the service, so the test checks it is really on screen
        // and not only the service's flag.
        final Dialog dialog = ReflectionHelpers.getField(progress, "dialog");

        // Hiding right after showing must cancel the delayed show. After 400 ms and a drained main
        // looper, nothing is shown.
        progress.showProgressDialog(false);
        progress.hideProgressDialog();
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isProgressDialogShown());

        // Showing is delayed, so right after the call the flag is still false.
        progress.showProgressDialog(false);
        assertFalse(progress.isProgressDialogShown());
        await(() -> progress.isProgressDialogShown() && dialog.isShowing());

        // Pausing takes the dialog off screen once the main looper runs; resuming brings it back
        // because it was shown before the pause.
        progress.pauseProgressDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        progress.resumeProgressDialogIfNeeded();
        await(() -> progress.isProgressDialogShown() && dialog.isShowing());
        // Hidden at the end so no dialog is left showing.
        progress.hideProgressDialog();
    }

    @Test
    public void youTubeBridgeMakesLoadsReloadsAndRemovesTheSDKsView() throws Exception {
        MainActivity activity = startMainActivity();
        YouTubeServiceBridge youTube = service(YouTubeServiceBridge.class);
        RelativeLayout layout = activity.getRelativeLayout();

        // init posts its work to the main looper, so the looper is idled before the view is
        // checked.
        youTube.init(10, 10, 320, 240, "video1");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(youTube.isCreated());
        youTube.loadUrl("https://www.youtube.com/embed/v1");
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = findWebView(layout);
        // The URL reaches the web view inside HTML loaded as data, not through a direct loadUrl on
        // the web view.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("https://www.youtube.com/embed/v1"));

        // After the page finishes, the web view is blanked by hand; pausing and resuming the
        // activity must load the video page again.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
        webView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("https://www.youtube.com/embed/v1"));

        // destroy removes the web view from the layout, and ServiceManager's YouTube service then
        // reports not created.
        youTube.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(findWebView(layout));
        assertFalse(ServiceManager.instance().getYouTubeService().isCreated());
    }

    /**
     * Only direct children are searched; the first WebView found is returned, or null if there is
     * none.
     */
    private static WebView findWebView(RelativeLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof WebView) {
                return (WebView) layout.getChildAt(i);
            }
        }
        return null;
    }
}
