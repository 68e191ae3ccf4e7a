/*
 * Lets the user reposition a picture-preview overlay with touch gestures. Every touch on the
 * preview is fed to pinch, drag and rotate detectors. Their listeners fold each gesture step into
 * the base-class scale factor, translation offset and rotation angle, then call updateOverlay.
 * updateOverlay rebuilds the overlay's image matrix from those values plus the base scale and
 * translation, and logs one analytics event on the first manipulation. The detectors are created
 * in onCreate, so gestures only take effect after it has run.
 */
package com.privotec.mobile.services.imagepicker;

import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.privotec.mobile.services.gesturedetectors.MoveGestureDetector;
import com.privotec.mobile.services.gesturedetectors.RotateGestureDetector;
import com.privotec.mpandroid.R;

public class ImagePickerActivityWithOverlayManip extends ImagePickerActivityBase {
    MoveGestureDetector mMoveGestureDetector;
    ScaleGestureDetector mScaleGestureDetector;
    RotateGestureDetector mRotateGestureDetector;

    /**
     * Becomes true once the manipulation event has been logged, so updateOverlay sends it only
     * once per activity instance.
     */
    private boolean mDidManipulation;

    private ScaleGestureDetector.SimpleOnScaleGestureListener mScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The scale accumulates by multiplication: starting at 1.0, two pinch steps of 1.1
            // give 1.21.
            mScaleFactor *= mScaleGestureDetector.getScaleFactor();
            updateOverlay();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the scale detector go on to deliver onScale calls for this
            // gesture.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    };

    private MoveGestureDetector.SimpleOnMoveGestureListener mMoveGestureListener = new MoveGestureDetector.SimpleOnMoveGestureListener() {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            // Adds each step's focus movement, so the offset is the total drag since the activity
            // started.
            mTranslationOffset.x += detector.getFocusDelta().x;
            mTranslationOffset.y += detector.getFocusDelta().y;
            updateOverlay();
            return true;
        }

        @Override
        public boolean onMoveBegin(MoveGestureDetector detector) {
            return true;
        }

        @Override
        public void onMoveEnd(MoveGestureDetector detector) {
        }
    };

    private RotateGestureDetector.SimpleOnRotateGestureListener mRotateGestureListener = new RotateGestureDetector.SimpleOnRotateGestureListener() {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            // The delta is subtracted, so the stored angle turns opposite to the sign the detector
            // reports.
            mRotationAngle -= mRotateGestureDetector.getRotationDegreesDelta();
            updateOverlay();
            return true;
        }

        @Override
        public boolean onRotateBegin(RotateGestureDetector detector) {
            return true;
        }

        @Override
        public void onRotateEnd(RotateGestureDetector detector) {
        }
    };

    private View.OnTouchListener mPreviewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // All three detectors see every event, so pinching, dragging and rotating can act at
            // once. Returning true consumes the event so the rest of the gesture reaches this
            // listener.
            mScaleGestureDetector.onTouchEvent(event);
            mMoveGestureDetector.onTouchEvent(event);
            mRotateGestureDetector.onTouchEvent(event);
            return true;
        }
    };

    final void updateOverlay() {
        if (mOverlayImageView == null) {
            Log.d("ImagePickerActivity", "mOverlayImageView is null in updateOverlays, no need to update overlays");
            return;
        }
        if (!mDidManipulation) {
            mAnalyticsService.logEventWithParam("ImagePickerTake", "Action", "Manipulation", false);
            mDidManipulation = true;
        }

        // The steps apply in order: rotate about the unscaled overlay centre, apply the base
        // scale, shift by the base translation in scaled units, apply the user's scale about the
        // centre of the base-scaled overlay, then add the user's drag offset. Reordering them
        // changes where the overlay lands.
        Matrix matrix = new Matrix();
        matrix.postRotate(mRotationAngle, mOverlay.getWidth() / 2.0f, mOverlay.getHeight() / 2.0f);
        matrix.postScale(mBaseOverlayScale.x, mBaseOverlayScale.y);
        matrix.postTranslate(mBaseOverlayScale.x * mBaseOverlayTranslation.x, mBaseOverlayScale.y * mBaseOverlayTranslation.y);
        matrix.postScale(mScaleFactor, mScaleFactor, mOverlay.getWidth() * mBaseOverlayScale.x / 2.0f, mOverlay.getHeight() * mBaseOverlayScale.y / 2.0f);
        matrix.postTranslate(mTranslationOffset.x, mTranslationOffset.y);
        mOverlayImageView.setImageMatrix(matrix);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The old flag is kept and restored afterwards, so the first real gesture is still logged.
        boolean didManipulation = mDidManipulation;
        mDidManipulation = true; // placing the overlay is no manipulation to log
        updateOverlay();
        mDidManipulation = didManipulation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.btnInstructions).setVisibility(View.VISIBLE);

        mScaleGestureDetector = new ScaleGestureDetector(this, mScaleGestureListener);
        mMoveGestureDetector = new MoveGestureDetector(this, mMoveGestureListener);
        mRotateGestureDetector = new RotateGestureDetector(this, mRotateGestureListener);
        mPreview.setOnTouchListener(mPreviewTouchListener);

        // Each new instance starts with no manipulation logged yet.
        mDidManipulation = false;
    }
}
