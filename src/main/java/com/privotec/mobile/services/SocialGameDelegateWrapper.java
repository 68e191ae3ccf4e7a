/*
 * Every SocialGameDelegate callback is declared native, so the SDK calls straight into the game's
 * code; the success flags and error text pass through unchanged.
 */
package com.privotec.mobile.services;

import com.privotec.publishingsdk.services.SocialGameDelegate;

/** Hands the publishing SDK's social game events to the game (native). */
public class SocialGameDelegateWrapper implements SocialGameDelegate {
    @Override public native void socialServiceConnected();
    @Override public native void connectionFailed(String error);
    @Override public native void connectDialogWillShow();
    @Override public native void connectDialogDidClose();
    @Override public native void achievementsWillShow();
    @Override public native void achievementsDidClose(boolean success);
    @Override public native void leaderboardWillShow();
    @Override public native void leaderboardDidClose(boolean success);
}
