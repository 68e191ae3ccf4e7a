/*
 * Subclasses must handle sound requests; the animation-ended hook is optional.
 */
package com.privotec.publishingsdk.services;

public abstract class AppshelfDelegate {
    public abstract void onPlaySound(String aSoundFileName);
    public void onStartAnimationEnded() {};
}
