/*
 * onCreate makes a main-thread Handler and builds the in-app purchase service through the root
 * injector, then calls init and start on it. The purchase and ad methods all delegate to that
 * service, so they must not run before onCreate. The dialog methods post their work with
 * runOnUiThread, so they can be called off the UI thread. Banners are shown or hidden according to
 * whether the purchase service reports ads as active. Subclasses supply notification handling, the
 * foreground checks and orientation.
 */
package com.privotec.mobile.acs.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.inject.Inject;
import com.privotec.mobile.acs.services.billing.InAppPurchaseServiceBase;
import com.privotec.mobile.acs.services.di.DI;
import com.privotec.mobile.services.di.DIModule;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The game's activity base: the services the game's activity shares, the in-app purchase service it owns,
 * the banner's state and the dialogs the services show.
 */
public abstract class BaseActivity extends Activity {

    /**
     * Static and mutable, so one switch gates log output for every instance and can be flipped at
     * runtime.
     */
    public static boolean LOG_ENABLE = true;

    /**
     * Field-injected: these stay null unless something injects this activity, since onCreate only
     * asks the injector for the purchase service.
     */
    @Inject protected UtilsService mUtilsService;
    @Inject protected RepositoryService mRepositoryService;
    @Inject protected UserDataService userDataService;
    @Inject protected IBannersServiceWrapper mBannersService;

    protected RelativeLayout mRelativeLayout;
    protected FrameLayout mFramelayout;
    protected Cocos2dxGLSurfaceView mGLSurfaceView;
    protected Handler mHandler;

    protected InAppPurchaseServiceBase mInAppPurchaseService;
    protected InterstitialAdGeneratorService mInterstitialAdGeneratorService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, so it is bound to the main thread's looper.
        mHandler = new Handler();

        // DI.createInjector builds the root injector only on its first call; a later onCreate
        // reuses that injector, and the DIModule built here is then ignored.
        mInAppPurchaseService = DI.createInjector(new DIModule(getApplicationContext())).getInstance(InAppPurchaseServiceBase.class);
        // init hands the service this activity before start runs.
        mInAppPurchaseService.init(this);
        mInAppPurchaseService.start(false);
    }

    public void log(String message) {
        if (LOG_ENABLE) {
            System.out.println(message);
        }
    }

    public boolean isLogEnable() {
        return LOG_ENABLE;
    }

    public Context getContext() {
        return this;
    }

    /**
     * Throws NullPointerException if called before onCreate has created the purchase service.
     */
    public boolean isPurchasedImpl(String id) {
        return mInAppPurchaseService.isPurchasedImpl(id);
    }

    public void markInAppAsPurchasedImpl(String item) {
        mInAppPurchaseService.markInAppAsPurchasedImpl(item);
    }

    public void purchase() {
        mInAppPurchaseService.purchaseImpl();
    }

    public void showMessageBox(final String title, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(BaseActivity.this).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
            }
        });
    }

    /**
     * The Learn more button opens url with whatever app handles ACTION_VIEW for it; OK only
     * dismisses the dialog.
     */
    public void showInfoMessage(final String title, final String message, final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(BaseActivity.this).setTitle(title).setMessage(message).setPositiveButton("OK", null)
                        .setNeutralButton("Learn more", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            }
                        }).show();
            }
        });
    }

    protected void initAds() {
        handleAds();
    }

    /**
     * The bound banners wrapper posts to the UI thread itself, so this can run from any thread.
     */
    protected void handleAds() {
        if (mInAppPurchaseService.isAdsActive()) {
            mBannersService.show();
        } else {
            mBannersService.hide();
        }
    }

    protected void initInterstitialAdGeneratorService() {
        // Only constructs the service; its onResume must still be called for the session start
        // location to show.
        mInterstitialAdGeneratorService = new InterstitialAdGeneratorService();
    }

    public abstract void handleNotification(Intent intent, int notificationTime);

    protected abstract boolean isAppInBackGround();

    public abstract boolean isForeground();

    public abstract void setOrientation();
}
