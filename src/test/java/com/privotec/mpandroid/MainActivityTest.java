/*
 * Checks how MainActivity is wired. The tests cover its injected fields, the publishing SDK's
 * ServiceManager and its banner layout, life-cycle forwarding, and back-press handling for a
 * Chartboost interstitial. They also check that notification taps, activity results, web view
 * launches and the mute alert reach their services. Each test starts the activity through the
 * inherited startMainActivity and drives it with the inherited controller. It waits or idles the
 * main looper before reading the gameCalls log or the saved user data.
 */
package com.privotec.mpandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.inject.Inject;
import com.privotec.mobile.acs.services.WebViewService;
import com.privotec.mobile.acs.services.di.DI;
import com.privotec.mobile.services.WebViewActivity;
import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.ServiceManager;
import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MainActivityTest extends AppTestSupport {

    @Test
    public void startsItsServicesAndThePublishingSDKOnFocusAndFollowsTheLifeCycle() throws Exception {
        // Flurry's recorded calls are held in a static list, so they are cleared before startup;
        // the DEVICE_INFO check then sees only this run's events.
        FlurryAgent.sCalls.clear();
        MainActivity activity = startMainActivity();

        // Walks from MainActivity up to, but not including, Activity, so @Inject fields declared
        // in its superclasses are checked too. Each one must be non-null after startup.
        for (Class<?> c = MainActivity.class; c != Activity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Inject.class)) {
                    field.setAccessible(true);
                    assertNotNull(field.getName(), field.get(activity));
                }
            }
        }
        ServiceManager serviceManager = ServiceManager.instance();
        assertNotNull(serviceManager);
        // The game's layout must sit in the activity window, and the SDK must use that same layout
        // for banners.
        assertSame(activity.getWindow().getDecorView(), activity.getRelativeLayout().getRootView());
        assertSame(activity.getRelativeLayout(), ReflectionHelpers.getStaticField(ServiceManager.class, "mBannersLayout"));
        // The configuration callback comes later than startup, so await polls for it before the
        // Flurry event is checked.
        await(() -> gameCalls.contains("StartupDelegateImpl.onConfigurationReady"));
        assertTrue(FlurryAgent.sCalls.stream().anyMatch(call -> call.startsWith("logEvent DEVICE_INFO")));

        final List<String> lifeCycle = new CopyOnWriteArrayList<String>();
        // A delegate registered after startup records each pause and resume, together with the
        // resume state.
        serviceManager.getAppLifeCycleMgr().register(new AppLifeCycleDelegate() {
            @Override public void onResume(AppLifeCycleResumeState state) { lifeCycle.add("resume " + state); }
            @Override public void onPaused() { lifeCycle.add("paused"); }
        });
        controller.pause().resume();
        // A single pause and resume must reach the delegate in that order, with the ALCRS_RESUME
        // state.
        assertEquals(List.of("paused", "resume ALCRS_RESUME"), lifeCycle);
        controller.pause().stop().destroy();
        // Destroying the activity must clear the ServiceManager singleton.
        assertNull(ServiceManager.instance());
    }

    @Test
    public void backPressClosesAShownChartboostAdFirst() throws Exception {
        MainActivity activity = startMainActivity();
        final View decor = activity.getWindow().getDecorView();
        Chartboost.cacheInterstitial("sessionStart");
        Chartboost.showInterstitial("sessionStart");
        // The interstitial is added later, so the test waits until a view tagged
        // Chartboost.VIEW_TAG is found in the decor.
        await(() -> decor.findViewWithTag(Chartboost.VIEW_TAG) != null);

        // The first back press only removes the ad view and keeps the activity. The second, with
        // no ad shown, finishes the activity.
        activity.onBackPressed();
        assertNull(decor.findViewWithTag(Chartboost.VIEW_TAG));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationsActivityResultsAndTheMuteAlertReachTheirServices() throws Exception {
        GoogleApiClient.sSignedInPlayer = "Ada";
        MainActivity activity = startMainActivity();

        Intent tapped = new Intent(activity, MainActivity.class).putExtra("notification_id", "daily")
                .putExtra("notification_message", "Come back").putExtra("extra_params", "level=2");
        // A notification tap delivered as a new intent must reach the game with its id, message
        // and extra params in the expected call text.
        controller.newIntent(tapped);
        assertTrue(gameCalls.contains("LocalNotificationCallback.notificationTapped daily Come back level=2 2"));

        WebViewService webViewService = DI.getRootInjector().getInstance(WebViewService.class);
        webViewService.openWebView("http://localhost/page", 50, 50, 80, 80, 90, 90, "close.png", "close.mp3");
        // Opening a web view must start WebViewActivity from MainActivity. After its result is
        // returned, closeWebView must not start another activity.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, null);
        webViewService.closeWebView();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the SDK starts on focus, after onStart: the social game connects from the next stop and start on
        controller.stop().restart();
        // The social connection is reported some time after the restart, so the test awaits it
        // before sending a result.
        await(() -> gameCalls.contains("SocialGameDelegateWrapper.socialServiceConnected"));
        // A RESULT_OK result for request code 1662 must reach the game as leaderboardDidClose
        // true.
        activity.onActivityResult(1662, Activity.RESULT_OK, null);
        assertTrue(gameCalls.contains("SocialGameDelegateWrapper.leaderboardDidClose true"));

        activity.displayMuteAlert("Sound", "The sound is off", "OK", "Cancel", "Don't show again");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", savedUserData().get("show_mute_alert"));
    }
}
