package com.privotec.mobile.acs.services;

import android.app.Activity;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.privotec.mobile.acs.core.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Finds the game's files: downloaded into the app's files, else shipped in the assets. */
@Singleton
public class RepositoryService {

    @Inject private ApplicationService applicationService;
    private Activity mMainActivity;

    public void setMainActivity(Activity mainActivity) {
        mMainActivity = mainActivity;
    }

    /**
     * The file's path in the app's files when it was downloaded there, else the asset of that name copied out
     * to the cache, else null.
     */
    public String resolveFilename(String filename) {
        Context context = applicationService.getContext();
        File downloaded = new File(context.getFilesDir(), filename);
        if (downloaded.isFile()) {
            return downloaded.getAbsolutePath();
        }
        File cached = new File(context.getCacheDir(), filename);
        try (InputStream input = context.getAssets().open(filename)) {
            cached.getParentFile().mkdirs();
            try (OutputStream output = new FileOutputStream(cached)) {
                IOUtils.copy(input, output);
            }
            return cached.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
