/*
 * Wraps the Google Play Games client for sign-in, achievements and leaderboards, and maps
 * game-side names to service ids through the two maps passed to init. init must run first, because
 * it builds the client with this object as both connection and failure listener, and the
 * connection and game methods use that client. Connection is asynchronous, so a show request
 * records a pending operation, starts a connect and returns false, and onConnected replays it. The
 * quiet-connection flag decides whether a failed connect opens the resolution dialog. That
 * dialog's outcome comes back through onActivityResult with request code 1661, which clears the
 * resolving flag.
 */
package com.privotec.publishingsdk.socialgame;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.google.inject.Singleton;
import com.privotec.publishingsdk.services.SocialGameDelegate;

import java.util.Map;

@Singleton
public class GoogleServiceBridge extends SocialGameBase implements
		ConnectionCallbacks, OnConnectionFailedListener {

	/**
	 * Pending action to run when a connection completes. The show methods set it, and it is
	 * cleared on connect, on a quiet failure, on suspension and when a game screen returns.
	 */
	public enum OnConnectOperation {
		NONE,
		SHOW_LEADERBOARD, 
		SHOW_ACHIEVEMENTS
	}

	private GoogleApiClient mGoogleApiClient = null;
	/**
	 * True while a resolution dialog started by onConnectionFailed is open. While it is set,
	 * connect and fullConnect do nothing and further failures are ignored, until onActivityResult
	 * or a failed dialog launch clears it.
	 */
	private boolean mResolvingError = false;
	// operation to run once the connection succeeds
	private OnConnectOperation m_onConnectOperation = OnConnectOperation.NONE;
	/**
	 * Leaderboard name kept so onConnected can reopen the same board after a delayed sign-in.
	 */
	private String mLeaderboardName = "";
	/**
	 * When true, a failed connect is dropped silently with no dialog. fullConnect and non-quiet
	 * retries set it false, and success, cancel, suspension or a failed dialog launch set it back
	 * to true.
	 */
	private boolean mQuietConnection = true;
	
	/**
	 * Activity used to launch the resolution dialog and the games screens. Their results reach
	 * this class only through onActivityResult, which the owner must forward because this class is
	 * not an Activity.
	 */
	private Activity mContext = null;

	// achievement and leaderboard hash maps 
	protected Map<String, String> mAchievement;
	protected Map<String, String> mLeaderboard;

	// LOG TAG FOR THIS CLASS :
	protected static final String TAG = "GoogleAPI";

	/**
	 * Receives connection, dialog and screen open/close callbacks; it must be set by init before
	 * any connection event arrives.
	 */
	private SocialGameDelegate gSDelegate;

	/**
	 * Convert response code number to readable text
	 * 
	 * @param responseCode
	 *            The response code given
	 * @return Readable error
	 */
	String activityResponseCodeToString(int responseCode) {
		// Codes not listed fall back to the number itself, e.g. 42 gives "42".
		switch (responseCode) {
		case 10004:
			return "Game is not properly configured to access the Games service.";
		case 10003:
			return "Game is not licensed to the user.";
		case 10001:
			return "Reconnect to Games service is required.";
		case 10006:
			return "Network error";
		case 10002:
			return "Signing in fails, please check network or account settings";
		case 10007:
			return "Send request failed.";
		default:
			return String.valueOf(responseCode);
		}
	}

	public void connect() {
		// Quiet connect that leaves mQuietConnection as it is, so after a success or cancel a
		// failure produces no dialog. It is skipped while a dialog is resolving or before init.
		if (!mResolvingError && mGoogleApiClient!=null) 
		{
			mGoogleApiClient.connect();
			Log.d(TAG, "connect google service");
		}
	}

	public void disConnect() {
		// Passes retry false, so this only checks the state and never starts a connect; a client
		// that is not connected is left alone.
		if (isSignedIn(false, false)) {
			mGoogleApiClient.disconnect();
			Log.d(TAG, "disconnect google service");
		}
	}

	public void fullConnect()
	{
		if (!mResolvingError && mGoogleApiClient!=null) 
		{
			// Cleared before connecting so that a failure with a resolution shows the sign-in
			// dialog instead of being dropped.
			mQuietConnection = false;
			mGoogleApiClient.connect();
			Log.d(TAG, "connect google service");
		}
	}
	
	public String getUserName() {
		String retVal;
		
		Player currentPlayer = Games.Players.getCurrentPlayer(mGoogleApiClient);

	    // A missing player yields an empty name rather than null.
	    if (currentPlayer==null)
	    {
            Log.w(TAG,"mGamesClient.getCurrentPlayer() is NULL!");
            retVal = "";
	    }
	    else {
	    	retVal = currentPlayer.getDisplayName();
	    }
		
		return retVal;
	}

	public Activity getmContext() {
		return mContext;
	}

	
	/**
	 * @brief Initialize the google game service
	 * @param aSDelegate
	 *            The delegate to call after signing is done
	 * @param aLeaderboardHash
	 *            The hash-map containing all the ids for the leaderboard
	 * @param aAchievementHash
	 *            The hash-map containing all the ids for all the achievement
	 * @param aContext
	 *            The context of the current activity
	 */
	public void init(SocialGameDelegate aSDelegate,
			Map<String, String> aLeaderboardHash,
			Map<String, String> aAchievementHash, Activity aContext) {
		// The maps are stored by reference, so later changes by the caller are seen by the lookups
		// here.
		gSDelegate = aSDelegate;
		mLeaderboard = aLeaderboardHash;
		mAchievement = aAchievementHash;

		// Create the Google Api Client with access to Games
		mGoogleApiClient = new GoogleApiClient.Builder(aContext)
		.addApi(Games.API).addScope(Games.SCOPE_GAMES)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this).build();
		
		
		mContext = aContext;
		
		Log.d(TAG, "init google service");
	}

	public boolean isSignedIn(boolean retry, boolean quietConnection) 
	{
		// Returns true only for a connected client. With retry it starts an asynchronous connect
		// and still returns false, and the outcome arrives later through onConnected or
		// onConnectionFailed. quietConnection is stored first so onConnectionFailed knows whether
		// to prompt the user.
		if (mGoogleApiClient!=null)
		{
			if (mGoogleApiClient.isConnected()) 
			{
				return true;
			}
			else if (retry)
			{
				mQuietConnection = quietConnection;
				mGoogleApiClient.connect();
			}
		}
		return false;
	}

	/**
	 * Handle action for the result of an entered activity
	 * 
	 * @param requestCode
	 *            The operation code
	 * @param responseCode
	 *            The result of the operation
	 * @param intent
	 *            Intent is not needed here
	 */
	public void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		// 1661: connection resolution, 1663: achievements, 1662: leaderboard
		if (requestCode == 1661) 
		{
            // Cleared first so that connect calls and later failures are handled again, whatever
            // the dialog's outcome.
            mResolvingError = false;
			gSDelegate.connectDialogDidClose();
			if (responseCode == Activity.RESULT_OK) 
			{
                // A connect may already be underway or done, so one is started only when neither
                // holds; success then runs onConnected and any pending operation.
                if (!mGoogleApiClient.isConnecting() &&
                        !mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.connect();
                }
			}
			else if (responseCode == Activity.RESULT_CANCELED)
			{
				// close pressed
				mQuietConnection = true;
			}
			else {
				// Any other result code is reported as text, e.g. 10002 maps to the sign-in
				// failure message.
				gSDelegate.connectionFailed(activityResponseCodeToString(responseCode));
				Log.d(TAG, "google service failed to connect - no resolution, Error code:"+responseCode);
			}

		} else if (requestCode == 1663) {
			// Passes true when the screen returned OK or was cancelled, and false for any other
			// code.
			gSDelegate.achievementsDidClose((responseCode == Activity.RESULT_OK || responseCode == Activity.RESULT_CANCELED));
			m_onConnectOperation = OnConnectOperation.NONE;
		} else if (requestCode == 1662) {
			gSDelegate
			.leaderboardDidClose((responseCode == Activity.RESULT_OK || responseCode == Activity.RESULT_CANCELED));
			m_onConnectOperation = OnConnectOperation.NONE;
		}
	}

	/**
	 * Called when the Google API client has connected; runs the pending operation
	 */
	public void onConnected(Bundle connectionHint) 
	{
		// Reset so later failures are silent again until another full connect or show request.
		mQuietConnection = true;
		gSDelegate.socialServiceConnected();
		
		Log.d(TAG, "google service connected");
		
		// The replay calls showLeaderboards or showAchievements, which now see a connected client
		// and open the screen directly.
		switch (m_onConnectOperation) {
		case NONE:
			break;
		case SHOW_LEADERBOARD:
			showLeaderboards(mLeaderboardName);
			break;
		case SHOW_ACHIEVEMENTS:
			showAchievements();
			break;
		}
		
		// Cleared after the switch because the replayed show methods set the pending operation
		// again; without this, the next connect would reopen the screen.
		m_onConnectOperation = OnConnectOperation.NONE;
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		
	    // Failures while a resolution dialog is already open are ignored, so only one dialog is
	    // shown at a time.
	    if (!mResolvingError) {
		if (mQuietConnection)
		{
			mQuietConnection = true;
			// A quiet failure also drops any pending operation, so a later successful connect does
			// not open a screen the user did not ask for.
			m_onConnectOperation = OnConnectOperation.NONE;
		}
		else if (result.hasResolution()) 
		{
			try {
				// Set before launching so that connect, fullConnect and further failures wait for
				// the result with request code 1661.
				mResolvingError = true;
				gSDelegate.connectDialogWillShow();
			    result.startResolutionForResult(mContext,1661);
				Log.d(TAG, "google service failed to connect - has resolution");
			} catch (IntentSender.SendIntentException e) {
				// There was an error with the resolution intent: no dialog is shown. Try again quietly.
				mResolvingError = false;
				mQuietConnection = true;
				gSDelegate.connectDialogDidClose();
		        mGoogleApiClient.connect();
			}
	    } else {
	      // Connection failed, and we have no resolution. Report the error
	      // to the delegate.
	      gSDelegate.connectionFailed(GooglePlayServicesUtil
					.getErrorString(result.getErrorCode()));
	      Log.d(TAG, "google service failed to connect - no resolution, Error code:"+result.getErrorCode());
	    }
	    }
	}

	@Override
	public void onConnectionSuspended(int cause) {
		mQuietConnection = true;
		// A suspension drops the pending operation and keeps later failures silent until a
		// non-quiet request.
		m_onConnectOperation = OnConnectOperation.NONE;
		Log.d(TAG, "google service connection suspended");
	}

	/**
	 * implement method revealAchievement from SocialGameBase
	 */
	public boolean revealAchievement(String achievementName) {
		// Quiet retry: when not connected it starts a silent connect and skips the reveal rather
		// than queueing it. The method returns false on every path.
		if (isSignedIn(true, true)) {

			String achievementId = mAchievement.get(achievementName);

			// Unknown names and empty ids are only logged.
			if (achievementId != null && !achievementId.isEmpty()) {
				Games.Achievements.reveal(mGoogleApiClient, achievementId);
			}
			else 
			{
				Log.d(TAG, achievementName + " achievementName is not define");
			}
		}
		else
		{
			Log.d(TAG, "Google service is not connected");
		}
		
		return false;
	}

	/**
	 * implement method showAchievements from SocialGameBase
	 */
	public boolean showAchievements() {
		
		boolean retVal = true;
		// Recorded before the sign-in check so onConnected can open the screen once a delayed
		// connect succeeds; onActivityResult clears it when the screen returns.
		m_onConnectOperation = OnConnectOperation.SHOW_ACHIEVEMENTS;
		
		 // Non-quiet retry, so a failed connect may show the sign-in dialog.
		 if (isSignedIn(true, false)) 
		 {
			 gSDelegate.achievementsWillShow();
			 try
			 {
				 mContext.startActivityForResult(
						Games.Achievements.getAchievementsIntent(mGoogleApiClient),
				 			1663);
			 }
			 catch (ActivityNotFoundException ex)
			 {
				// the achievements screen could not be opened, report it as closed
				 gSDelegate.achievementsDidClose(false);
			 }
		 }
		 else {
			 retVal = false;
			 Log.d(TAG, "Google service is not connected");
		 }
			
		return retVal;
	}

	/**
	 * implement method showLeaderboards from SocialGameBase
	 */
	public boolean showLeaderboards(String leaderboardName) {

		boolean retVal = true;
		
		// Saved together with the name so onConnected can replay this call after sign-in.
		m_onConnectOperation = OnConnectOperation.SHOW_LEADERBOARD;
		mLeaderboardName = leaderboardName;
		
		if (isSignedIn(true, false)) 
		{
			// An empty name opens the list of all leaderboards; leaderboardName must not be null.
			if (leaderboardName.isEmpty()) {
				gSDelegate.leaderboardWillShow();
				mContext.startActivityForResult(Games.Leaderboards
						.getAllLeaderboardsIntent(mGoogleApiClient),
						1662);
	
			} else {
				// Names missing from the map, or mapped to an empty id, return false before any
				// screen opens.
				String leaderboardId = mLeaderboard.get(leaderboardName);
				if (leaderboardId == null || leaderboardId.isEmpty()) {
					Log.d(TAG, leaderboardName + " leaderboardName is not define");
					return false;
				}
		
				gSDelegate.leaderboardWillShow();

				try
				{
					mContext.startActivityForResult(Games.Leaderboards
						.getLeaderboardIntent(mGoogleApiClient,
								leaderboardId), 1662);
				}
				 catch (ActivityNotFoundException ex)
				 {
					// the leaderboard screen could not be opened, report it as closed
					 gSDelegate.leaderboardDidClose(false);
				 }
			}
		}
		else {
			 retVal = false;
			 Log.d(TAG, "Google service is not connected");
		 }

		return retVal;
	}

	/**
	 * implement method submitAchievements from SocialGameBase
	 */
	public boolean submitAchievements(String achievementName, final int newScore) {
		if (isSignedIn(true, true)) 
		{
			// Unknown names and empty ids are only logged; the method returns false on every path.
			final String achievementId = mAchievement.get(achievementName);

			if (achievementId != null && !achievementId.isEmpty()) 
			{
				// it's increment incremental giving the saved achievements and
				// the new score. to guaranty that a new achievement will not be open before its time
				Games.Achievements.load(mGoogleApiClient, false)
							.setResultCallback(new SubmitAchievement(newScore, achievementId,mGoogleApiClient));
			}
			else
			{
				Log.d(TAG, achievementName + " achievementName is not define");
			}
		}
		else
		{
			Log.d(TAG, "Google service is not connected");
		}			
		return false;
	}

	/**
	 * implement method submitScore from SocialGameBase
	 */
	public boolean submitScore(String leaderboardName, int score) {
		// Returns true once a score is sent to a connected client; a missing or empty id, or no
		// connection, gives false.
		boolean retVal = true;
		String leaderboardId = mLeaderboard.get(leaderboardName);		
		if (isSignedIn(true, true)) 
		{
			if (leaderboardId == null || leaderboardId.isEmpty()) 
			{
				Log.d(TAG, leaderboardName + " leaderboardName is not define");
				retVal = false;
			}
			else {
				Games.Leaderboards.submitScore(mGoogleApiClient, leaderboardId, score);
			}
		}
		else
		{
			retVal = false;
			Log.d(TAG, "Google service is not connected");
		}
		return retVal;
	}

	/**
	 * implement method unlockAchievement from SocialGameBase
	 */
	public boolean unlockAchievement(String achievementName) {
		
		// Follows the same quiet-retry and lookup rules as revealAchievement: when not connected,
		// the unlock is skipped rather than queued.
		if (isSignedIn(true, true)) 
		{
			String achievementId = mAchievement.get(achievementName);
	
			if (achievementId != null && !achievementId.isEmpty()) {
				Games.Achievements.unlock(mGoogleApiClient, achievementId);
			}
			else
			{
				Log.d(TAG, achievementName + " achievementName is not define");
			}
		}
		else
		{
			Log.d(TAG, "Google service is not connected");
		}
		return false;
	}	

	/**
	 * Handles the achievement load started by submitAchievements, raising an incremental
	 * achievement to the submitted total instead of adding the total as new steps.
	 */
	class SubmitAchievement implements ResultCallback<Achievements.LoadAchievementsResult> {
		
		private int mNewScore;
		private String mAchievementId;
		private GoogleApiClient mGoogleApiClient = null;

		SubmitAchievement(int aNewScore, String aAchievementId, GoogleApiClient aGoogleApiClient) {
			mNewScore = aNewScore;
			mAchievementId = aAchievementId;
			mGoogleApiClient = aGoogleApiClient;
		}

		@Override
		public void onResult(Achievements.LoadAchievementsResult result) {

			// Only an incremental achievement whose id matches is changed; other achievements are
			// left alone.
			for (Achievement ach : result.getAchievements()) {

				if (ach.getAchievementId().equals(mAchievementId)
						&& ach.getType() == Achievement.TYPE_INCREMENTAL) 
				{				
					int currentSteps = ach.getCurrentSteps();

					// Increments by the difference, e.g. with 3 current steps and a new score of 5
					// it adds 2. Equal values do nothing, and a lower score is only logged.
					if (currentSteps < mNewScore)
					 {
						Games.Achievements.increment(mGoogleApiClient,
								mAchievementId, mNewScore - currentSteps);
					}
					else if (currentSteps > mNewScore)
					{
						Log.d(TAG, "Achievements score is illegal");
					}
				}

			}

			// Releases the loaded achievement buffer once the loop is done.
			result.getAchievements().close();
		}
	}
}
