package com.millennialmedia.android;

/** Stand-in for Millennial Media's ad (obfuscated name bf), as its request listener receives it. */
public interface bf {
}
