package com.privotec.mobile.acs.services;

/** Tells the game (native) what became of a remote file it asked for. */
public class S3ServiceWrapperJni {
    public native void notifyWrapper(String event, String fileName);
}
