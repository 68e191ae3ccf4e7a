package com.jirbo.adcolony;

/** Stand-in for AdColony's V4VC reward listener (AdColonyV4VCListener, obfuscated as t), registered through q. */
public interface t {
    void onAdColonyV4VCReward(ag reward);
}
