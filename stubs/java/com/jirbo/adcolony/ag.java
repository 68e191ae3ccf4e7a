package com.jirbo.adcolony;

/** Stand-in for AdColony's V4VC reward (AdColonyV4VCReward, obfuscated as ag): a() tells whether it succeeded. */
public class ag {
    private final boolean mSuccess;

    ag(boolean success) {
        mSuccess = success;
    }

    public boolean a() {
        return mSuccess;
    }
}
