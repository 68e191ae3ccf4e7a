package com.privotec.mobile.services.gesturedetectors;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Follows the line between the first two fingers on the screen and tells its listener by how many degrees
 * it turned since the last event (getRotationDegreesDelta, counterclockwise positive as the screen shows it).
 */
public class RotateGestureDetector {

    /** The listener's calls: a turn begins with the second finger, goes on with each move, ends when it lifts. */
    public static class SimpleOnRotateGestureListener {
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }

        public boolean onRotateBegin(RotateGestureDetector detector) {
            return true;
        }

        public void onRotateEnd(RotateGestureDetector detector) {
        }
    }

    private final SimpleOnRotateGestureListener mListener;
    private boolean mInProgress;
    private double mPrevAngle;
    private float mRotationDegreesDelta;

    public RotateGestureDetector(Context context, SimpleOnRotateGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    mPrevAngle = angle(event);
                    mRotationDegreesDelta = 0f;
                    mInProgress = mListener.onRotateBegin(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mInProgress) {
                    double current = angle(event);
                    // Screen y grows downwards: the previous angle less the current one turns counterclockwise positive
                    double delta = Math.toDegrees(mPrevAngle - current);
                    if (delta > 180) {
                        delta -= 360;
                    } else if (delta <= -180) {
                        delta += 360;
                    }
                    mRotationDegreesDelta = (float) delta;
                    if (mListener.onRotate(this)) {
                        mPrevAngle = current;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerCount() == 2) {
                    end();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                end();
                break;
        }
        return true;
    }

    /** The turn in degrees since the last turn the listener took. */
    public float getRotationDegreesDelta() {
        return mRotationDegreesDelta;
    }

    private void end() {
        if (mInProgress) {
            mListener.onRotateEnd(this);
            mInProgress = false;
        }
    }

    private static double angle(MotionEvent event) {
        return Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0));
    }
}
