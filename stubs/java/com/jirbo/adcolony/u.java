package com.jirbo.adcolony;

/** Stand-in for AdColony's ad listener (AdColonyAdListener, obfuscated as u), given to the ad being shown. */
public interface u {
    void onAdColonyAdStarted(s ad);

    void onAdColonyAdAttemptFinished(s ad);
}
