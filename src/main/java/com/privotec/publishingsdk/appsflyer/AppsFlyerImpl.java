/*
 * Reports to AppsFlyer. The constructor sets the dev key and registers with the AppLifeCycleMgr,
 * and every resume then sends tracking with the application context of the app's activity.
 */
package com.privotec.publishingsdk.appsflyer;

import com.appsflyer.AppsFlyerLib;
import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.core.PublishingSDKAppInfo;
import com.privotec.publishingsdk.services.AppsFlyer;

public class AppsFlyerImpl extends AppLifeCycleDelegate implements AppsFlyer {
    private final PublishingSDKAppInfo mAppInfo;

    AppsFlyerImpl(PublishingSDKAppInfo appInfo, String devKey, String enablePurchaseTracking, AppLifeCycleMgr alcm) {
        mAppInfo = appInfo;
        // The key is set before registering, so the first resume's tracking call already has it.
        AppsFlyerLib.setAppsFlyerKey(devKey);
        alcm.register(this);
    }

    @Override
    public void onResume(AppLifeCycleResumeState state) {
        AppsFlyerLib.sendTracking(mAppInfo.getActivity().getApplicationContext());
    }
}
