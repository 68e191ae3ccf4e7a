/*
 * Gives the injector one fixed Context instance and maps the banners interface to the publishing
 * SDK wrapper. Services that ask for a Context, such as ApplicationService and
 * ConfigurationService, receive this instance.
 */
package com.privotec.mobile.services.di;

import android.content.Context;

import com.google.inject.AbstractModule;
import com.privotec.mobile.acs.services.IBannersServiceWrapper;
import com.privotec.mobile.services.PSDKBannersServiceWrapper;

/** The app's bindings: its context and the banners service. */
public class DIModule extends AbstractModule {

    private final Context mContext;

    public DIModule(Context context) {
        mContext = context;
    }

    @Override
    protected void configure() {
        // BaseActivity builds this module with the application context, not an activity.
        bind(Context.class).toInstance(mContext);
        // PSDKBannersServiceWrapper is marked @Singleton, so every injection of the interface
        // shares one instance; its init must be called with an activity before use.
        bind(IBannersServiceWrapper.class).to(PSDKBannersServiceWrapper.class);
    }
}
