/*
 * Base for one banner provider in the waterfall. initialize stores the shared objects and calls
 * createView once. A subclass's requestNewAd ends in onRequestCompleted or onRequestFailed, which
 * set mReady and tell the BannersInternalDelegate. show adds the view and the blocking view to the
 * banners layout only when ready, and hide takes both out. reloadConfiguration moves a shown view
 * to the top or bottom as showAdsAtTop now says. Sizes are kept in dp and turned into pixels only
 * when laid out.
 */
package com.privotec.publishingsdk.banners;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.core.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * One banner provider of the waterfall: its view in the banners layout, ready after a good request,
 * telling BannersImpl whether its request brought an ad.
 */
public abstract class AdsService {
    private final String mName;
    protected final String mOrientation;
    protected BannersInternalDelegate mDelegate;
    protected BannersConfiguration mConfiguration;
    protected PublishingSDKAppInfo mAppInfo;
    private BlockingView mBlockingView;
    private ViewGroup mLayout;
    private View mView;
    protected boolean mReady;

    protected AdsService(String name, String orientation) {
        mName = name;
        mOrientation = orientation;
    }

    public String getName() {
        return mName;
    }

    public void initialize(BannersImpl bannersImpl, BannersConfiguration configuration, PublishingSDKAppInfo appInfo, BlockingView blockingView, ViewGroup layout) {
        mDelegate = bannersImpl;
        mConfiguration = configuration;
        mAppInfo = appInfo;
        mBlockingView = blockingView;
        mLayout = layout;
        // createView runs last, so subclasses can already use mAppInfo and mConfiguration in it.
        mView = createView();
    }

    /** The provider's banner view; called once, on initialize. */
    protected abstract View createView();

    public abstract void requestNewAd();

    /** The banner's width in dp. */
    protected int getWidth() {
        // Worked out again on each call from Utils.calculateBannerSize, not stored; getHeight
        // pairs 728 with 90, 468 with 60 and 320 with 50.
        switch (Utils.calculateBannerSize(mAppInfo.getActivity(), mOrientation)) {
            case BannerSizeLarge:
                return 728;
            case BannerSizeMedium:
                return 468;
            default:
                return 320;
        }
    }

    /** The banner's height in dp. */
    protected int getHeight() {
        switch (Utils.calculateBannerSize(mAppInfo.getActivity(), mOrientation)) {
            case BannerSizeLarge:
                return 90;
            case BannerSizeMedium:
                return 60;
            default:
                return 50;
        }
    }

    public boolean isReady() {
        return mReady;
    }

    public boolean show() {
        if (!mReady) {
            return false;
        }
        boolean top = mConfiguration.getBool("showAdsAtTop", false);
        mBlockingView.show(toPixels(getHeight()), top);
        // A view that already has a parent is not added again, so calling show twice leaves one
        // copy.
        if (mView.getParent() == null) {
            mLayout.addView(mView, stripLayoutParams(toPixels(getWidth()), toPixels(getHeight()), top));
        }
        return true;
    }

    public void hide() {
        mLayout.removeView(mView);
        mBlockingView.hide();
    }

    /** Places a shown banner again, as the configuration now says. */
    public void reloadConfiguration() {
        // A banner that is not in the layout is left alone; show will place it with the new
        // setting.
        if (mView != null && mView.getParent() != null) {
            mView.setLayoutParams(stripLayoutParams(toPixels(getWidth()), toPixels(getHeight()), mConfiguration.getBool("showAdsAtTop", false)));
        }
    }

    public void logAnalytics(String event) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("provider", mName);
        ServiceManager.instance().getAnalytics().logEvent(event, data, false);
    }

    public BlockingView getBlockingView() {
        return mBlockingView;
    }

    protected void onRequestCompleted() {
        // mReady is set before the delegate is told, so isReady already returns true during
        // onBannerReady.
        mReady = true;
        mDelegate.onBannerReady(this);
    }

    protected void onRequestFailed() {
        mReady = false;
        mDelegate.onBannerFailed(this);
    }

    private int toPixels(int dp) {
        // Adding 0.5 before the int cast rounds to nearest: 50 dp at density 0.75 is 37.5, which
        // gives 38 pixels.
        return (int) (dp * mAppInfo.getActivity().getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Layout parameters for a strip of the banners layout (a RelativeLayout), at its top or bottom, centred. */
    static RelativeLayout.LayoutParams stripLayoutParams(int width, int height, boolean top) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        // BlockingView uses the same parameters, so the blocking strip and the banner line up at
        // the same edge.
        params.addRule(top ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return params;
    }
}
