package com.google.android.gms.games.achievement;

/** Stand-in for Google Play Games' Achievement: an achievement of the game, with its type, state and steps. */
public class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;

    private final String mAchievementId;
    private final int mType;
    public int mState;
    public int mCurrentSteps;

    public Achievement(String achievementId, int type, int state) {
        mAchievementId = achievementId;
        mType = type;
        mState = state;
    }

    public String getAchievementId() {
        return mAchievementId;
    }

    public int getType() {
        return mType;
    }

    public int getCurrentSteps() {
        return mCurrentSteps;
    }
}
