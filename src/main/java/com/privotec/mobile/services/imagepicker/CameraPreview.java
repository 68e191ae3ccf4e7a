package com.privotec.mobile.services.imagepicker;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/** The image picker's view of the camera: shows the preview of the camera it is given on its surface. */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera mCamera;
    private boolean mHasSurface;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /** Starts the camera's preview on the surface now, or once the surface exists. */
    public void SetCamera(Camera camera) {
        mCamera = camera;
        if (mHasSurface) {
            startPreview();
        }
    }

    /** Drops the camera it held (the activity releases it). */
    public void reset() {
        mCamera = null;
    }

    private void startPreview() {
        if (mCamera == null) {
            return; // the camera could not be opened
        }
        try {
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
    }
}
