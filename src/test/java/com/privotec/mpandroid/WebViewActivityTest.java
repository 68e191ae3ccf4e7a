/*
 * Checks WebViewActivity as the game opens it through WebViewService from MainActivity. The tests
 * cover its margins, loaded URL and close button image, how its WebViewClient handles http links
 * and game links, and the ways it closes. The open helper starts MainActivity only when the
 * inherited controller is still null. It stores the intent MainActivity started in mOpened and
 * builds the web view screen from that intent. The second test uses mOpened to hand a cancelled
 * result back to MainActivity.
 */
package com.privotec.mpandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.privotec.mobile.acs.services.WebViewService;
import com.privotec.mobile.acs.services.di.DI;
import com.privotec.mobile.services.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class WebViewActivityTest extends AppTestSupport {

    /**
     * Holds the intent MainActivity started for the most recent open, which
     * backAndTheFinishExtraCloseIt returns as the finished activity's result.
     */
    private Intent mOpened;

    @Test
    public void opensWithItsExtrasAndHandsGameLinksToTheGame() throws Exception {
        WebViewActivity activity = open().get();
        View root = activity.getWindow().getDecorView().getRootView();
        WebView webView = activity.findViewById(R.id.theWebView);
        assertTrue(root.getWidth() > 0 && root.getHeight() > 0);
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
        // Left and right margins are a tenth of the root width, and top and bottom margins a fifth
        // of its height. For an 800 by 480 root, that gives 80 and 96 pixels.
        assertEquals(root.getWidth() / 10, margins.leftMargin);
        assertEquals(root.getWidth() / 10, margins.rightMargin);
        assertEquals(root.getHeight() / 5, margins.topMargin);
        assertEquals(root.getHeight() / 5, margins.bottomMargin);
        assertEquals("http://localhost:18089/page.html", shadowOf(webView).getLastLoadedUrl());
        ImageButton close = activity.findViewById(R.id.closeButton);
        int placeholderWidth = BitmapFactory.decodeStream(activity.getAssets().open("Default.png")).getWidth();
        // The close button must show the image asset named in open, which is checked by comparing
        // its bitmap width with the decoded asset.
        assertEquals(placeholderWidth, ((BitmapDrawable) close.getDrawable()).getBitmap().getWidth());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // An http link is loaded in the same web view, the client returns true, and the screen
        // stays open.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://localhost:18089/next.html?from=page"));
        assertEquals("http://localhost:18089/next.html?from=page", shadowOf(webView).getLastLoadedUrl());
        assertFalse(activity.isFinishing());

        // A custom-scheme link goes to the game with its scheme and query pairs, and the game
        // answers true. The screen then closes and tells the game the close sound name.
        assertTrue(client.shouldOverrideUrlLoading(webView, "playlevel://start?level=3&mode=hard"));
        assertTrue(gameCalls.contains("WebViewJniBridge.shouldOverrideUrlLoading playlevel: level=3 mode=hard -> true"));
        assertTrue(gameCalls.contains("WebViewJniBridge.onWebViewClosed close.mp3 true"));
        assertTrue(activity.isFinishing());

        // A tel link also goes to the game, this time with no query pairs.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:5550100"));
        assertTrue(gameCalls.contains("WebViewJniBridge.shouldOverrideUrlLoading tel: -> true"));
    }

    @Test
    public void backAndTheFinishExtraCloseIt() throws Exception {
        WebViewActivity activity = open().get();
        // a translucent screen over the game: Android only pauses MainActivity under it
        TypedArray window = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent, android.R.attr.windowNoTitle});
        // Indices 0 and 1 follow the order of the requested attribute array.
        assertTrue(window.getBoolean(0, false) && window.getBoolean(1, false));
        // MainActivity is only paused, as it is under a translucent screen.
        controller.pause();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(gameCalls.contains("WebViewJniBridge.onWebViewClosed close.mp3 true"));
        // Handing back the cancelled result and resuming must not make MainActivity start anything
        // else.
        shadowOf(controller.get()).receiveResult(mOpened, Activity.RESULT_CANCELED, null);
        controller.resume();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // the game goes to the background with the screen open; back in the game, MainActivity.onStart finishes it
        ActivityController<WebViewActivity> second = open();
        // Stopping and restarting MainActivity while a second web view is open must make it start
        // an intent carrying finish set to true. Delivered as a new intent, that finishes the
        // screen.
        controller.pause().stop().restart();
        Intent finish = shadowOf(controller.get()).getNextStartedActivity();
        assertTrue(finish.getBooleanExtra("finish", false));
        second.newIntent(finish);
        assertTrue(second.get().isFinishing());
    }

    /** The web view screen as the game opens it from MainActivity through the WebViewService. */
    private ActivityController<WebViewActivity> open() {
        // A second open reuses the running MainActivity, so both screens belong to the same
        // controller.
        MainActivity main = controller == null ? startMainActivity() : controller.get();
        DI.getRootInjector().getInstance(WebViewService.class).openWebView("http://localhost:18089/page.html",
                50, 50, 80, 60, 90, 90, "Default.png", "close.mp3");
        mOpened = shadowOf(main).getNextStartedActivity();
        // setup runs create, start and resume, and window focus is then given separately.
        ActivityController<WebViewActivity> webView = Robolectric.buildActivity(WebViewActivity.class, mOpened).setup();
        webView.windowFocusChanged(true);
        return webView;
    }
}
