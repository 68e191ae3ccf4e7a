package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Stand-in for Google Play Games' AchievementBuffer: the loaded achievements, to iterate and then close. */
public class AchievementBuffer implements Iterable<Achievement> {
    private final List<Achievement> mAchievements = new ArrayList<Achievement>();

    AchievementBuffer(Iterable<Achievement> achievements) {
        for (Achievement achievement : achievements) {
            Achievement copy = new Achievement(achievement.getAchievementId(), achievement.getType(), achievement.mState);
            copy.mCurrentSteps = achievement.mCurrentSteps;
            mAchievements.add(copy);
        }
    }

    @Override
    public Iterator<Achievement> iterator() {
        return mAchievements.iterator();
    }

    public void close() {
        mAchievements.clear();
    }
}
