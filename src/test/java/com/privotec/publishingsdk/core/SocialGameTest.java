/*
 * Drives SocialGameService, taken from a manager built by ServiceManager.start, with each case set
 * up through static fields of GoogleApiClient, Games.Leaderboards and Achievements. These fields
 * cover whether Play services are installed, who is signed in, stored scores and known
 * achievements. A delegate registered before each test records every callback as a string in
 * events, so the order of callbacks can be asserted. Screens open through startActivityForResult
 * with request codes 1661 (sign-in), 1662 (leaderboard) and 1663 (achievements). The tests close
 * those screens by passing results back to onActivityResult.
 */
package com.privotec.publishingsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.privotec.publishingsdk.services.SocialGameDelegate;
import com.privotec.publishingsdk.services.SocialGameService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SocialGameTest extends PSDKTestSupport {
    /**
     * Written from delegate callbacks and read by polling in await, hence a list that tolerates
     * concurrent access.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();

    @Before
    public void setSocialGameDelegate() {
        ServiceManager.setSocialGameDelegate(new SocialGameDelegate() {
            @Override public void socialServiceConnected() { events.add("connected"); }
            @Override public void connectionFailed(String error) { events.add("connectionFailed " + error); }
            @Override public void connectDialogWillShow() { events.add("connectDialogWillShow"); }
            @Override public void connectDialogDidClose() { events.add("connectDialogDidClose"); }
            @Override public void achievementsWillShow() { events.add("achievementsWillShow"); }
            @Override public void achievementsDidClose(boolean success) { events.add("achievementsDidClose " + success); }
            @Override public void leaderboardWillShow() { events.add("leaderboardWillShow"); }
            @Override public void leaderboardDidClose(boolean success) { events.add("leaderboardDidClose " + success); }
        });
        // This static state survives between tests, so each test begins with Play services present
        // and nobody signed in.
        GoogleApiClient.sPlayServicesInstalled = true;
        GoogleApiClient.sSignedInPlayer = null;
    }

    private SocialGameService start() {
        return ServiceManager.start(activity, startupDelegate, null).getSocialGameService();
    }

    /**
     * Puts the achievement into the shared static map under its id, where the service looks it up,
     * and returns it so the test can inspect its state.
     */
    private Achievement achievement(String id, int type, int state) {
        Achievement achievement = new Achievement(id, type, state);
        Achievements.sAchievements.put(id, achievement);
        return achievement;
    }

    @Test
    public void signedInPlayerReachesLeaderboardsAndAchievementsAndTheirScreens() throws Exception {
        Games.Leaderboards.sScores.clear();
        Achievements.sAchievements.clear();
        Achievement firstWin = achievement("CgkI0000000001EAIQAg", Achievement.TYPE_STANDARD, Achievement.STATE_REVEALED);
        Achievement secretLevel = achievement("CgkI0000000001EAIQAw", Achievement.TYPE_STANDARD, Achievement.STATE_HIDDEN);
        Achievement collector = achievement("CgkI0000000001EAIQBA", Achievement.TYPE_INCREMENTAL, Achievement.STATE_REVEALED);
        collector.mCurrentSteps = 2;
        GoogleApiClient.sSignedInPlayer = "Ada";
        SocialGameService games = start();

        games.connect();
        await(() -> events.contains("connected"));

        // highScores resolves to a leaderboard id and weeklyScores to none. So only the first
        // submit returns true, and the map ends with that single entry holding 1200.
        assertTrue(games.submitScore("highScores", 1200));
        assertFalse(games.submitScore("weeklyScores", 1500));
        assertEquals(Map.of("CgkI0000000001EAIQAQ", 1200L), Games.Leaderboards.sScores);

        // The names firstWin, secretLevel and collector are expected to resolve to the ids
        // registered above. Unlock moves REVEALED to UNLOCKED, and reveal moves HIDDEN to
        // REVEALED.
        games.unlockAchievement("firstWin");
        games.revealAchievement("secretLevel");
        games.submitAchievements("collector", 7);
        // The incremental achievement goes from 2 to 7 steps. The later submit of 5, being below
        // 7, is expected to leave 7 in place.
        await(() -> collector.getCurrentSteps() == 7);
        games.submitAchievements("collector", 5); // fewer steps than reached: nothing taken back
        // Running the main looper's queued work lets anything posted by the second submit happen
        // before the step count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, collector.getCurrentSteps());
        assertEquals(Achievement.STATE_UNLOCKED, firstWin.mState);
        assertEquals(Achievement.STATE_REVEALED, secretLevel.mState);

        assertTrue(games.showLeaderboards("highScores"));
        IntentForResult leaderboard = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1662, leaderboard.requestCode);
        assertEquals("CgkI0000000001EAIQAQ", leaderboard.intent.getStringExtra("leaderboardId"));
        // Even a canceled leaderboard result is reported as leaderboardDidClose true, as the final
        // events list shows.
        games.onActivityResult(1662, Activity.RESULT_CANCELED, null);

        assertTrue(games.showAchievements());
        assertEquals(1663, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        games.onActivityResult(1663, Activity.RESULT_OK, null);

        assertEquals(List.of("connected", "leaderboardWillShow", "leaderboardDidClose true",
                "achievementsWillShow", "achievementsDidClose true"), events);
    }

    @Test
    public void failedConnectionsAreQuietReportedOrResolvedBySigningIn() throws Exception {
        GoogleApiClient.sPlayServicesInstalled = false;
        SocialGameService games = start();

        // With Play services absent, the quiet connect must not call the delegate. Idling the
        // looper flushes anything it posted before events is checked.
        games.connect(); // the quiet connection at start reports nothing
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());

        games.fullConnect(); // no Play services: no resolution
        await(() -> !events.isEmpty());
        // Without Play services there is no resolution, and the failure reaches the delegate as
        // SERVICE_MISSING.
        assertEquals(List.of("connectionFailed SERVICE_MISSING"), events);

        // nobody signed in: the sign-in screen is the resolution, and the achievements wait for the connection
        GoogleApiClient.sPlayServicesInstalled = true;
        // Not being connected makes showAchievements return false and start the sign-in screen
        // instead. The achievements screen is expected to open by itself once that sign-in
        // succeeds.
        assertFalse(games.showAchievements());
        await(() -> events.contains("connectDialogWillShow"));
        assertEquals(1661, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        GoogleApiClient.sSignedInPlayer = "Ada";
        // RESULT_OK on the sign-in request is expected to close the dialog, connect, and then open
        // the pending achievements, in exactly that order.
        games.onActivityResult(1661, Activity.RESULT_OK, null);
        await(() -> events.contains("achievementsWillShow"));
        assertEquals(List.of("connectionFailed SERVICE_MISSING", "connectDialogWillShow", "connectDialogDidClose",
                "connected", "achievementsWillShow"), events);
        assertEquals(1663, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }
}
