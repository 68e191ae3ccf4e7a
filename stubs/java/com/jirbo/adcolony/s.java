package com.jirbo.adcolony;

/** Stand-in for AdColony's ad (AdColonyAd, obfuscated as s), handed to the ad listener; nothing reads it. */
public class s {
}
