/*
 * init must supply the activity before show or hide, because both go through post, which uses that
 * activity to reach the UI thread. post looks up the SDK's Banners at call time. If the SDK is not
 * started or has no Banners, the request is dropped, not queued.
 */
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
        post(true);
    }

    @Override
    public void hide() {
        post(false);
    }

    private void post(final boolean show) {
        ServiceManager serviceManager = ServiceManager.instance();
        // Held in a final local so the Runnable uses the Banners found now, even if it runs later
        // on the UI thread.
        final Banners banners = serviceManager == null ? null : serviceManager.getBanners();
        if (banners != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (show) {
                        banners.show();
                    } else {
                        banners.hide();
                    }
                }
            });
        }
    }
}
