package com.privotec.mobile.acs.services;

import javax.microedition.khronos.opengles.GL10;

/** The game's renderer, which screenshots are read from; also the monitor its surface's creation is signalled on. */
public interface TakeScreenShotInterface {
    GL10 getGL();
}
