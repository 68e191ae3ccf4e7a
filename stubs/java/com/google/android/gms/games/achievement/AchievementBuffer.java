package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/** Stand-in for Google Play Games' AchievementBuffer: the loaded achievements, to iterate and then close. */
public class AchievementBuffer implements Iterable<Achievement> {
    private final List<Achievement> mAchievements;

    AchievementBuffer(Collection<Achievement> achievements) {
        mAchievements = new ArrayList<Achievement>(achievements);
    }

    @Override
    public Iterator<Achievement> iterator() {
        return mAchievements.iterator();
    }

    public void close() {
        mAchievements.clear();
    }
}
