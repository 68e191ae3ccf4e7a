package com.privotec.mobile.acs.services;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;

/** The application's context and its private folders. */
@Singleton
public class ApplicationService {

    private final Context mContext;

    @Inject
    public ApplicationService(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /** The app's private folder of that name, made when missing. */
    public File getPrivateDir(String name) {
        return mContext.getDir(name, Context.MODE_PRIVATE);
    }
}
