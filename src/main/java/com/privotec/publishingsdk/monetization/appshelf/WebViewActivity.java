package com.privotec.publishingsdk.monetization.appshelf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privotec.monetization.R;

/**
 * The app shelf on its own screen (WebViewService starts it when openOnNewActivity): its page's
 * privotec:// links become the broadcasts WebViewService receives, each with this process's id.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends Activity {
    private static final String PREFIX = "com.privotec.publishingsdk.monetization.appshelf.WebViewActivity.";
    private static final String EXTRA_URL = PREFIX + "url";
    private static final String ACTION_PLAY_SOUND = PREFIX + "APPSHELF_PLAY_SOUND";
    private static final String ACTION_START_ANIMATION_ENDED = PREFIX + "APPSHELF_START_ANIMATION_ENDED";
    private static final String ACTION_CLOSE = PREFIX + "APPSHELF_CLOSE";

    /**
     * Package-visible flag, cleared on each onCreate and set only by the back button, so other
     * classes can tell whether the last screen was closed that way.
     */
    static boolean sClosedByBackButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sClosedByBackButton = false;
        setContentView(R.layout.appshelf_activity_web_view);

        WebView webView = findViewById(R.id.appShelfWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Links of any other scheme load in the web view as usual; a privotec link with an
                // unknown host is still consumed and does nothing.
                if (!"privotec".equals(uri.getScheme())) {
                    return false;
                }
                onPrivotecLink(uri);
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    private void onPrivotecLink(Uri uri) {
        String host = uri.getHost();
        if ("appshelf".equals(host)) {
            Intent intent = new Intent(ACTION_CLOSE);
            for (String name : uri.getQueryParameterNames()) {
                intent.putExtra(name, uri.getQueryParameter(name));
            }
            sendToService(intent);
            finish();
        } else if ("playSound".equals(host)) {
            sendToService(new Intent(ACTION_PLAY_SOUND).putExtra("soundFile", uri.getQueryParameter("soundFile")));
        } else if ("startAnimationEnded".equals(host)) {
            sendToService(new Intent(ACTION_START_ANIMATION_ENDED));
        }
    }

    private void sendToService(Intent intent) {
        // setPackage limits the broadcast to receivers in this app, and each broadcast also
        // carries this process's id as a string.
        intent.setPackage(getPackageName());
        intent.putExtra("processId", String.valueOf(android.os.Process.myPid()));
        sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        sClosedByBackButton = true;
        // Sends the same close broadcast as an appshelf link, with close set to "1".
        sendToService(new Intent(ACTION_CLOSE).putExtra("close", "1"));
        finish();
    }
}
