package com.privotec.mobile.acs.services;

import android.app.Activity;
import android.content.Intent;

import com.google.inject.Singleton;
import com.privotec.mpandroid.MainActivity;

/** Opens the game's web view screen (the class it was given) and closes it. */
@Singleton
public class WebViewService {

    private Activity mMainActivity;
    private Class<? extends Activity> mWebViewActivityClass;
    private boolean mWebViewOpen;

    public void setMainActivity(Activity mainActivity) {
        mMainActivity = mainActivity;
    }

    public void setWebViewActivityClass(Class<? extends Activity> webViewActivityClass) {
        mWebViewActivityClass = webViewActivityClass;
    }

    /** Positions and sizes are in percent of the screen; the close button image is a file the RepositoryService resolves. */
    public void openWebView(String url, float x, float y, float width, float height, float closeBtnX, float closeBtnY,
            String closeBtnFilename, String closeBtnSoundFile) {
        Intent intent = new Intent(mMainActivity, mWebViewActivityClass);
        intent.putExtra("url", url);
        intent.putExtra("x", x);
        intent.putExtra("y", y);
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        intent.putExtra("closeBtnX", closeBtnX);
        intent.putExtra("closeBtnY", closeBtnY);
        intent.putExtra("closeBtnFilename", closeBtnFilename);
        intent.putExtra("closeBtnSoundFile", closeBtnSoundFile);
        mWebViewOpen = true;
        mMainActivity.startActivityForResult(intent, MainActivity.WEBVIEW_ACTIVITY_INTENT_REQUESTCODE);
    }

    /** Finishes an open web view screen through its "finish" extra. */
    public void closeWebView() {
        if (!mWebViewOpen) {
            return;
        }
        Intent intent = new Intent(mMainActivity, mWebViewActivityClass);
        intent.putExtra("finish", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mMainActivity.startActivity(intent);
    }

    public void onWebViewClosed() {
        mWebViewOpen = false;
    }
}
