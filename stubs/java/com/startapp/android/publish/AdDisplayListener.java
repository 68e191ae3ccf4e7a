package com.startapp.android.publish;

/** Stand-in for StartApp's ad display listener. */
public interface AdDisplayListener {
    void adHidden(Ad ad);

    void adDisplayed(Ad ad);

    void adClicked(Ad ad);
}
