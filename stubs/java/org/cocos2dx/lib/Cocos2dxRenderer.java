package org.cocos2dx.lib;

import com.privotec.mobile.acs.services.TakeScreenShotInterface;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for cocos2d-x's Cocos2dxRenderer. The real one gets its GL context when the GL thread
 * creates the surface; this stand-in has no GL thread, so it has no GL context to give.
 */
public class Cocos2dxRenderer implements TakeScreenShotInterface {

    @Override
    public GL10 getGL() {
        return null;
    }
}
