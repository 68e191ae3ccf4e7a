package com.privotec.mobile.services;

import android.app.Activity;
import android.graphics.Bitmap;

import com.google.inject.Singleton;

/** Hands a bitmap (the camera overlay) from the game's activity to the image picker. */
@Singleton
public class CameraService {

    private Activity mMainActivity;
    private Bitmap mBitmapToTransfer;

    public void setMainActivity(Activity mainActivity) {
        mMainActivity = mainActivity;
    }

    public void setBitmapToTransfer(Bitmap bitmap) {
        mBitmapToTransfer = bitmap;
    }

    public Bitmap getTransferedBitmap() {
        return mBitmapToTransfer;
    }
}
