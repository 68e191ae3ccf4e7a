package com.google.android.gms.games;

/** Stand-in for Google Play Games' Player: the signed-in player's display name. */
public class Player {
    private final String mDisplayName;

    Player(String displayName) {
        mDisplayName = displayName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
