package com.privotec.mobile.acs.services;

/** The game's data manager (native): its scores. */
public class GameDataManagerWrapperJni {
    public native boolean scoreExists(String name);
    public native int getScore(String name);
    public native void setScore(String name, int score);
}
