/*
 * Shows a list of full-screen images over the activity's content view, one after another, each for
 * its own duration, and removes them only once the list has run out and the app has reported
 * ready. show() resets the index and draws the first image. showSplash() then draws each entry,
 * advances the index and schedules a Timer task that posts back through mShowSplashHandler for the
 * next one. A background thread started by show() waits on this object until appIsReady(), then
 * waits on mSplashIsDoneSync, and finally posts to mRemoveSplashHandler, which takes the view down
 * and tells the lifecycle manager. The splash list must be set before show() runs, since
 * showSplash and calcTotalSplashTime read it.
 */
package com.privotec.publishingsdk.splash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privotec.publishingsdk.core.AppLifeCycleDelegate;
import com.privotec.publishingsdk.core.AppLifeCycleMgr;
import com.privotec.publishingsdk.core.AppLifeCycleResumeState;
import com.privotec.publishingsdk.services.Splash;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The anonymous Handlers below hold an implicit reference to this instance; the annotation
 * silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class SplashImpl extends AppLifeCycleDelegate implements Splash {

    static final String TAG = SplashImpl.class.getSimpleName();

    private Activity mActivity;
    private Timer mTimer;
    /**
     * Each pair holds an image path and how long, in milliseconds, it stays before the next entry,
     * since the value is passed straight to Timer.schedule as the delay.
     */
    private List<Pair<String, Long>> mSplashScreens;
    private String mOrientation;
    private ViewGroup mLayout;

    /**
     * Index of the entry showSplash draws next; it reaches the list size once the last image has
     * been scheduled.
     */
    private int mCurrentDisplayImageIndex;
    /**
     * Created on the first image, reused for later ones, and set back to null by removeSplash.
     */
    private ImageView mSplashView;
    /**
     * Monitor the closing thread waits on until the images are finished; removeSplash notifies it.
     */
    Object mSplashIsDoneSync = new Object();

    /**
     * Timer threads post here so each next image is drawn on the looper thread this Handler is
     * bound to, not on the Timer thread.
     */
    public Handler mShowSplashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            Log.d(TAG, "mShowSplashHandler splash");
            showSplash();
        }
    };

    public Handler mShowHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            Log.d(TAG, "mShowHandler splash ");
            show();
        }
    };

    /**
     * Resetting mSplashIsDone after removal means a later run of show() finds it false and waits
     * again for the new sequence.
     */
    public Handler mRemoveSplashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            Log.d(TAG, "mRemoveSplashHandler splash ");
            removeSplash();
            mAppLifeCycleMgr.onSplashScreenDone();
            mSplashIsDone = false;
        }
    };

    /**
     * Set under this object's lock by appIsReady and read by the closing thread; showSplash also
     * checks it to decide whether the view can come down at once.
     */
    boolean mAppIsReady = false;
    boolean mSplashIsDone = false;
    AppLifeCycleMgr mAppLifeCycleMgr;

    /**
     * Registration with the lifecycle manager is what delivers onPaused and onResume; mLayout is
     * the activity's content view, which the splash image is stacked on top of.
     */
    public SplashImpl(Activity a_activity, AppLifeCycleMgr a_appLifeCycleMgr, String a_orientation) {
        mActivity = a_activity;
        mTimer = new Timer();
        mOrientation = a_orientation;
        final Window window = mActivity.getWindow();
        mLayout = window.getDecorView().findViewById(android.R.id.content);
        mAppLifeCycleMgr = a_appLifeCycleMgr;
        mAppLifeCycleMgr.register(this);
    }

    /**
     * Sums the per-image durations, e.g. entries of 1000 and 2500 give 3500; an empty list gives
     * 0.
     */
    private long calcTotalSplashTime(){
        long value = 0;
        for(int i = 0; i < mSplashScreens.size(); i++) {
            final Pair<String, Long> pair = mSplashScreens.get(i);
            value += pair.second;
        }
        return  value;
    }


    /**
     * Looks up the path as an asset first and falls back to the file system; an asset failure is
     * swallowed so the fallback runs, while a file failure is logged and rethrown to the caller.
     */
    private InputStream readImageFromFile(String path) throws FileNotFoundException {
        BufferedInputStream buf = null;
        InputStream ims = null;
        try {
            ims = mActivity.getAssets().open(path);
            if (ims != null)
                return ims;
        } catch (IOException ex) {
        }
        if (ims == null){
            try {
                buf = new BufferedInputStream(new FileInputStream(path));
            } catch (IOException exC) {
                Log.d(TAG, "showSplash exception on FileInputStream for path:" + path);
                throw exC;
            }
            if (buf != null)
                return buf;
        }
        Log.e(TAG, "showSplash didn't find file " + path);
        return null;
    }

    /**
     * Called when the list ends while the app is already ready, and by the remove handler; either
     * way the notify wakes a closing thread blocked on mSplashIsDoneSync.
     */
    final void removeSplash(){
        if (mSplashView != null){
            mLayout.removeView(mSplashView);
            mSplashView = null;
        }
        synchronized (mSplashIsDoneSync){
            mSplashIsDoneSync.notify();
        }
    }

    private void setSplashScreens(List<Pair<String, Long>> a_splashScreens){
        mSplashScreens = a_splashScreens;
    }

    /**
     * An InterruptedException in the waiting thread is only logged, after which the thread still
     * posts the removal message.
     */
    final void show(){
        mCurrentDisplayImageIndex = 0;
        showSplash();
        final long totalSplashesTime = calcTotalSplashTime();
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Reading the flag under the same lock appIsReady holds keeps the check and
                    // the wait from being split by a concurrent call.
                    synchronized (SplashImpl.this) {
                        if (!mAppIsReady) {
                            SplashImpl.this.wait();
                        }
                    }
                    Log.d(TAG, "waiting for splashes!");
                    synchronized (mSplashIsDoneSync){
                        if (!mSplashIsDone) {
                            mSplashIsDoneSync.wait();
                        }
                    }
                } catch (InterruptedException exception) {
                    Log.e(TAG, "Wait for appIsReady, InterruptedException: " + exception.getMessage());
                }
                Log.d(TAG, "closing splashes !");
                // Removal is posted through the handler so the view change and the manager
                // callback run on its looper thread rather than on this background thread.
                mRemoveSplashHandler.obtainMessage(1).sendToTarget();
            }
        });
        t.start();
    }

    /**
     * Past the end of the list it marks the images done, tells the manager the timer finished and,
     * if the app is ready, removes the view at once; otherwise it draws the current entry.
     */
    final void showSplash(){
        if (mCurrentDisplayImageIndex >= mSplashScreens.size()) {
            mSplashIsDone = true;
            mAppLifeCycleMgr.onSplashScreenTimerDone();
            if (mAppIsReady){
                removeSplash();
            }
        } else {
            final Pair<String, Long> pair = mSplashScreens.get(mCurrentDisplayImageIndex);
            final String path = pair.first;
            final long delay = pair.second;

            try {
                // The first image creates the view and brings it to the front so it covers the
                // existing content.
                if (mSplashView == null) {
                    mSplashView = new ImageView(mActivity);
                    mLayout.addView(mSplashView);
                    mLayout.bringChildToFront(mSplashView);
                }

                mSplashView.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                mSplashView.setScaleType(ImageView.ScaleType.FIT_XY);
                mSplashView.setAdjustViewBounds(false);

                InputStream ims = readImageFromFile(path);

                Bitmap im = BitmapFactory.decodeStream(ims);
                ims.close();
                DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();

                // The bitmap gets the source's width and height swapped, so a 1920x1080 image
                // yields a 1080x1920 bitmap.
                Bitmap adjustedIm = Bitmap.createBitmap(im.getHeight(), im.getWidth(), Bitmap.Config.ARGB_8888);

                // draw the image rotated by -90 degrees onto a bitmap with swapped dimensions
                Canvas canvas = new Canvas(adjustedIm);
                canvas.rotate(-90.0f, im.getWidth() / 2, im.getHeight() / 2);
                // For a 1920x1080 source the pivot is (960, 540) and the draw offset is (1080 -
                // 1920) / 2 = -420 on both axes, using integer division.
                canvas.drawBitmap(im, (im.getHeight() - im.getWidth()) / 2, (im.getHeight() - im.getWidth()) / 2, null);

                mSplashView.setImageBitmap(adjustedIm);
            }catch (IOException ex) {
                ex.printStackTrace();
                mCurrentDisplayImageIndex++; // an image that can't be opened is skipped
                // The recursive call draws the following entry at once, and once every remaining
                // entry fails it reaches the end-of-list branch.
                showSplash();
                return;
            }

            // The index moves on only after a successful draw, and this image's own duration sets
            // when the next tick fires.
            mCurrentDisplayImageIndex++;
            Log.d(TAG, "next splash in: " + delay);
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mShowSplashHandler.obtainMessage(1).sendToTarget();
                }
            }, delay);
        }

    }

    @Override
    public void appIsReady() {
        // Holding this object's lock makes notify legal and wakes a closing thread waiting for
        // readiness.
        synchronized (this) {
            Log.d(TAG, "appIsReady splash ");
            this.notify();
            mAppIsReady = true;
        }
    }


    @Override
    public void onPaused() {
        // Clearing the flag means that after a resume the app has to report ready again before the
        // splash can close.
        mAppIsReady = false;
    }

    @Override
    public void onResume(AppLifeCycleResumeState state) {
        // Only a restart replays the sequence, and it goes through mShowHandler so show() runs on
        // that Handler's looper thread.
        if (state == AppLifeCycleResumeState.ALCRS_RESTART_APP){
            Log.d(TAG, "onResume splash restart app");
            mCurrentDisplayImageIndex = 0;
            mShowHandler.obtainMessage(1).sendToTarget();
        }
    }
}
