package com.startapp.android.publish;

/** Stand-in for StartApp's ad, as its listeners receive it. */
public class Ad {
}
