/*
 * Declares callbacks for a connection made or failed (with an error string), and show and close
 * pairs for the connect dialog, achievements and leaderboard; the latter two close events carry a
 * success flag.
 */
package com.privotec.publishingsdk.services;

public interface SocialGameDelegate {
	public abstract void socialServiceConnected();
	public abstract void connectionFailed(String error);
	public abstract void connectDialogWillShow();
	public abstract void connectDialogDidClose();
	public abstract void achievementsWillShow();
	public abstract void achievementsDidClose(boolean success);
	public abstract void leaderboardWillShow();
	public abstract void leaderboardDidClose(boolean success);
}
