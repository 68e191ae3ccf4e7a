/*
 * Implements SocialGameService by passing each call unchanged to a single backend chosen once in
 * the constructor. The backend starts as the do-nothing SocialGameBase and is replaced by an
 * initialized GoogleServiceBridge when the store string contains google but not amazon. Callers
 * must pass activity results through onActivityResult so the bridge can finish sign-in and screen
 * flows.
 */
package com.privotec.publishingsdk.socialgame;

import android.app.Activity;
import android.content.Intent;

import com.privotec.publishingsdk.services.SocialGameDelegate;
import com.privotec.publishingsdk.services.SocialGameService;

import java.util.Map;

public class SocialGameServiceImpl implements SocialGameService {
	private SocialGameBase	mSocialGame;
	
	public SocialGameServiceImpl(SocialGameDelegate delegate, Map<String, String> leaderboardHash, Map<String, String> achievementHash,  Activity context)
	{
		// Default backend, kept when the store check fails, so every call still has a target.
		mSocialGame =  new SocialGameBase();
		String store = "google";
		// The store value is set to google here, so the bridge is chosen and init builds its
		// client right away.
		if (store != null && !store.contains("amazon") && store.contains("google")) {
				mSocialGame = new GoogleServiceBridge();
				mSocialGame.init(delegate, leaderboardHash, achievementHash, context);
		}
		
	}
	
	public void connect() {
		mSocialGame.connect();
	}
	

	public void disConnect() {
		mSocialGame.disConnect();
	}

	@Override
	public void fullConnect() {
		mSocialGame.fullConnect();
	}

	@Override
	public String getUserName() {
		return mSocialGame.getUserName();
	}
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		mSocialGame.onActivityResult(requestCode, responseCode, intent);
	}

	@Override
	public boolean revealAchievement(String achievementName) {
		return mSocialGame.revealAchievement(achievementName);
	}

	

	@Override
	public boolean showAchievements() {
		return mSocialGame.showAchievements();
	}

	@Override
	public boolean showLeaderboards(String leaderboardName) {
		return mSocialGame.showLeaderboards(leaderboardName);
	}

	@Override
	public boolean submitAchievements(String achievementName, int newScore) {
		return mSocialGame.submitAchievements(achievementName, newScore);
	}

	@Override
	public boolean submitScore(String leaderboardName, int score) {
		return mSocialGame.submitScore(leaderboardName, score);
	}

	@Override
	public boolean unlockAchievement(String achievementName) {
		return mSocialGame.unlockAchievement(achievementName);
	}

}
