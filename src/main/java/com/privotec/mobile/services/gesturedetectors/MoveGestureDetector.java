package com.privotec.mobile.services.gesturedetectors;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Follows the focus point (the middle of the fingers on the screen) and tells its listener how far it
 * moved since the last event (getFocusDelta), as ScaleGestureDetector does for the pinch.
 */
public class MoveGestureDetector {

    /** The listener's calls: a move begins with the first finger, moves with each event, ends with the last finger. */
    public static class SimpleOnMoveGestureListener {
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }

        public boolean onMoveBegin(MoveGestureDetector detector) {
            return true;
        }

        public void onMoveEnd(MoveGestureDetector detector) {
        }
    }

    private final SimpleOnMoveGestureListener mListener;
    private boolean mInProgress;
    private PointF mPrevFocus;
    private final PointF mFocusDelta = new PointF();

    public MoveGestureDetector(Context context, SimpleOnMoveGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPrevFocus = focus(event, -1);
                mFocusDelta.set(0f, 0f);
                mInProgress = mListener.onMoveBegin(this);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The focus jumps when a finger comes or goes: go on from where it is now
                mPrevFocus = focus(event, -1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mPrevFocus = focus(event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
                if (mInProgress) {
                    PointF current = focus(event, -1);
                    mFocusDelta.set(current.x - mPrevFocus.x, current.y - mPrevFocus.y);
                    if (mListener.onMove(this)) {
                        mPrevFocus = current;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mInProgress) {
                    mListener.onMoveEnd(this);
                    mInProgress = false;
                }
                break;
        }
        return true;
    }

    /** How far the focus point moved since the last move the listener took. */
    public PointF getFocusDelta() {
        return mFocusDelta;
    }

    /** The middle of the fingers on the screen, leaving out the one at skipIndex (the finger going up). */
    private static PointF focus(MotionEvent event, int skipIndex) {
        float x = 0f;
        float y = 0f;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skipIndex) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        return new PointF(x / count, y / count);
    }
}
