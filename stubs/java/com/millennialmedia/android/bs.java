package com.millennialmedia.android;

/** Stand-in for Millennial Media's request error (obfuscated name bs). */
public class bs extends Exception {
    public bs(String message) {
        super(message);
    }
}
