package com.privotec.publishingsdk.banners;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A view across the banner's strip that takes the touches there, so they don't reach the game beside
 * the banner; shown with the banner in landscape where the configuration asks for it.
 */
public class BlockingView {
    private final ViewGroup mLayout;
    private final boolean mLandscape;
    private final View mView;
    private boolean mShowBlockingAdsView;

    public BlockingView(Activity activity, ViewGroup layout, String orientation) {
        mLayout = layout;
        mLandscape = orientation.compareToIgnoreCase("landscape") == 0;
        mView = new View(activity);
        mView.setClickable(true);
    }

    public boolean showBlockingAdsView() {
        return mShowBlockingAdsView;
    }

    public void configureView(BannersConfiguration configuration) {
        mShowBlockingAdsView = configuration.getBool("showBlockingAdsView", false);
    }

    void show(int height, boolean top) {
        if (mShowBlockingAdsView && mLandscape && mView.getParent() == null) {
            mLayout.addView(mView, AdsService.stripLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, top));
        }
    }

    void hide() {
        mLayout.removeView(mView);
    }
}
