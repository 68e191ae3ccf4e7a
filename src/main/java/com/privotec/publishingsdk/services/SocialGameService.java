/*
 * Declares a social game service: connecting and disconnecting, the user's name, forwarding of
 * Activity results through onActivityResult, and achievement and leaderboard calls keyed by name
 * that each return a boolean. The two submit calls also take an int.
 */
package com.privotec.publishingsdk.services;

import android.content.Intent;

public interface SocialGameService {
	public abstract void connect();
	public abstract void disConnect();
	public abstract void fullConnect();
	public abstract String getUserName();
	public abstract void onActivityResult(int requestCode, int responseCode, Intent intent);
	public abstract boolean revealAchievement(String achievementName);
	public abstract boolean showAchievements();
	public abstract boolean showLeaderboards(String leaderboardName);
	public abstract boolean submitAchievements(String achievementName, int newScore);
	public abstract boolean submitScore(String leaderboardName, int score);
	public abstract boolean unlockAchievement(String achievementName);
}
