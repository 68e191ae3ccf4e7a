package org.cocos2dx.lib;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Stand-in for cocos2d-x's Cocos2dxGLSurfaceView, the view the engine draws the game in.
 * No GL here: it is a plain surface view whose renderer is the engine's screenshot source.
 */
public class Cocos2dxGLSurfaceView extends SurfaceView {

    private final Cocos2dxRenderer mRenderer = new Cocos2dxRenderer();

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public Cocos2dxRenderer getRenderer() {
        return mRenderer;
    }
}
