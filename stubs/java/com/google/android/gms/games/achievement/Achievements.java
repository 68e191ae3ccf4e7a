package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Google Play Games' Achievements API (Games.Achievements): reveals, unlocks and increments the
 * game's achievements, kept per id; ids the game does not define are ignored, as the service rejects them.
 */
public class Achievements {
    /** The game's achievements (as its Play Games configuration defines them), by id. */
    public static final Map<String, Achievement> sAchievements = new ConcurrentHashMap<String, Achievement>();

    public static class LoadAchievementsResult {
        private final AchievementBuffer mAchievements;

        LoadAchievementsResult(AchievementBuffer achievements) {
            mAchievements = achievements;
        }

        public AchievementBuffer getAchievements() {
            return mAchievements;
        }
    }

    public void reveal(GoogleApiClient client, String id) {
        Achievement achievement = sAchievements.get(id);
        if (achievement != null && achievement.mState == Achievement.STATE_HIDDEN) {
            achievement.mState = Achievement.STATE_REVEALED;
        }
    }

    public void unlock(GoogleApiClient client, String id) {
        Achievement achievement = sAchievements.get(id);
        if (achievement != null) {
            achievement.mState = Achievement.STATE_UNLOCKED;
        }
    }

    public void increment(GoogleApiClient client, String id, int numSteps) {
        Achievement achievement = sAchievements.get(id);
        if (achievement != null && achievement.getType() == Achievement.TYPE_INCREMENTAL) {
            achievement.mCurrentSteps += numSteps;
        }
    }

    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult(new AchievementBuffer(sAchievements.values())));
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }
}
