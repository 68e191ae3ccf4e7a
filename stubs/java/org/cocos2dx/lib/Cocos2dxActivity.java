package org.cocos2dx.lib;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.privotec.mobile.acs.services.BaseActivity;

/**
 * Stand-in for cocos2d-x's Cocos2dxActivity, the engine's Java side of the game's activity.
 * No GL rendering: it lays out a frame layout holding the engine's surface view, as the engine does,
 * and prints the state the app sets.
 */
public abstract class Cocos2dxActivity extends BaseActivity {

    public static void setState(int state) {
        System.out.println("Cocos2dxActivity.setState " + state);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFramelayout = new FrameLayout(this);
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        mFramelayout.addView(mGLSurfaceView);
        setContentView(mFramelayout);
    }
}
