package com.millennialmedia.android;

/** Stand-in for Millennial Media's request metadata (obfuscated name cd), handed with a request as it is. */
public class cd {
}
