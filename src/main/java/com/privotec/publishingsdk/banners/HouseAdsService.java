/*
 * loadAd fetches the image on a background thread and sets it in the view on the UI thread.
 * requestNewAd does not fetch; it only reports success or failure from the readiness that loadAd
 * left.
 */
package com.privotec.publishingsdk.banners;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.privotec.publishingsdk.core.AppLauncher;
import com.privotec.publishingsdk.core.HttpConnector;

import java.io.File;

/**
 * The house ad, last in the waterfall: the image the configuration names (houseAdsImageUrl), which opens
 * the store page of houseAdsAppId (or houseAdsLink) when tapped. houseAdsMode "disable" shows nothing.
 */
public class HouseAdsService extends AdsService {
    private final String mStore;
    private ImageView mImageView;
    private boolean mDisabled;

    public HouseAdsService(String store, String orientation) {
        super("HouseAds", orientation);
        mStore = store;
    }

    @Override
    protected View createView() {
        mImageView = new ImageView(mAppInfo.getActivity());
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logAnalytics("Ad Click");
                new AppLauncher().OpenAppImpl(mStore, mConfiguration.getString("houseAdsAppId"), mConfiguration.getString("houseAdsLink"), mAppInfo.getActivity());
            }
        });
        return mImageView;
    }

    public void loadAd() {
        String houseAdsMode = mConfiguration.getString("houseAdsMode");
        mDisabled = houseAdsMode != null && houseAdsMode.equalsIgnoreCase("disable");
        final String imageUrl = mConfiguration.getString("houseAdsImageUrl");
        // Disabled counts as ready, so requestNewAd reports success, yet show returns false. A
        // missing URL without the disable mode leaves the ad not ready.
        if (mDisabled || imageUrl == null) {
            mReady = mDisabled;
            return;
        }

        // The identity hash in the name keeps separate instances from writing to the same cache
        // file.
        final File file = new File(mAppInfo.getCacheDir(), "ttpsdk/houseAd" + System.identityHashCode(this));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file is decoded only when downloadToFile returns true, and it is deleted
                // either way. A failed download or decode leaves mReady as it was.
                final Bitmap bitmap = new HttpConnector(null).downloadToFile(imageUrl, file.getPath()) ? BitmapFactory.decodeFile(file.getPath()) : null;
                file.delete();
                // The image and mReady are set on the UI thread.
                mAppInfo.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if (bitmap != null) {
                            mImageView.setImageBitmap(bitmap);
                            mReady = true;
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean show() {
        // A disabled house ad returns false without calling super.show, so neither the banner nor
        // the blocking view appears.
        return !mDisabled && super.show();
    }

    @Override
    public void requestNewAd() {
        if (mReady) {
            onRequestCompleted();
        } else {
            onRequestFailed();
        }
    }
}
