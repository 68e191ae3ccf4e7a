package com.privotec.mobile.services;

import android.app.Activity;

import com.google.inject.Singleton;
import com.privotec.mobile.acs.services.IBannersServiceWrapper;
import com.privotec.publishingsdk.core.ServiceManager;
import com.privotec.publishingsdk.services.Banners;

/** Shows and hides the publishing SDK's banners on the game activity's UI thread. */
@Singleton
public class PSDKBannersServiceWrapper implements IBannersServiceWrapper {

    private Activity mActivity;

    public void init(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void show() {
        final Banners banners = getBanners();
        if (banners != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    banners.show();
                }
            });
        }
    }

    @Override
    public void hide() {
        final Banners banners = getBanners();
        if (banners != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    banners.hide();
                }
            });
        }
    }

    private Banners getBanners() {
        ServiceManager serviceManager = ServiceManager.instance();
        return serviceManager == null ? null : serviceManager.getBanners();
    }
}
