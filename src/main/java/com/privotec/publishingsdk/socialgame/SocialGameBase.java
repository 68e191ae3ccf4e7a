/*
 * Serves as a do-nothing social game backend. Its connection methods have no effect, getUserName
 * returns an empty string, and every achievement, leaderboard and score method returns false.
 * Subclasses override what they support, and SocialGameServiceImpl keeps this class as its backend
 * when no store-specific bridge is chosen.
 */
package com.privotec.publishingsdk.socialgame;

import android.app.Activity;
import android.content.Intent;

import com.privotec.publishingsdk.services.SocialGameDelegate;

import java.util.Map;

public class SocialGameBase {
	
	public void connect() {
	}
	public void disConnect() {
	}
	
	public void fullConnect(){
		
	}
	public String getUserName() {
		return "";
	};
	

	public void init(SocialGameDelegate aSDelegate, Map<String, String> aLeaderboardHash, Map<String, String> aAchievementHash, Activity aContext)
	{
		
	}


	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
	}
	public boolean revealAchievement(String achievementName) {
		return false;
	}

	
	public boolean showAchievements() {
		return false;
	}

	public boolean showLeaderboards(String leaderboardName) {
		return false;
	}

	public boolean submitAchievements(String achievementName, int newScore) {
		return false;
	}

	public boolean submitScore(String leaderboardName, int score) {
		return false;
	}

	public boolean unlockAchievement(String achievementName) {
		return false;
	}

}
