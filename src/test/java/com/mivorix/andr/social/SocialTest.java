/*
 * Exercises the app's social features against Play Games clients: sign-in turned on from the
 * options, a game played to its end that updates leaderboard scores, achievements and the saved
 * best-scores snapshot, the leaderboard screen, achievement fixing, score tag parsing and the
 * best-scores JSON round trip. Static helpers start a game from the menu, accepting the warning
 * when one is already running, play its rounds through AppGames and close the last score panel.
 * Other helpers read back a leaderboard's top score or a sent achievement's state and open the
 * options' social page. start, signIn, answerSignIn, await and useGoogleAccount come from the
 * static PlayGamesTest import.
 */
package com.mivorix.andr.social;

import static org.junit.Assert.*;
import static com.valtavik.library.common.gapi.PlayGamesTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceFragment;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.snapshot.Snapshot;
import com.mivorix.andr.PresidentActivity;
import com.mivorix.andr.R;
import com.mivorix.andr.prefs.PresOptionsActivityWithFragment;
import com.mivorix.andr.social.tag.*;
import com.mivorix.andr.stats.AppGames;
import com.mivorix.andr.view.dialog.GameStartedWarningDialog;
import com.valtavik.president.ctrl.*;
import com.valtavik.president.model.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.*;

/** The app's achievements, best scores, tags and leaderboard screen on the Play Games stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    /**
     * A 10-round game from the menu (leaving the running one if asked), played on the game screen
     * to its end by PlayGameTest's user; closing its last score panel records it.
     */
    static PresidentGameCtrl playToTheEnd(PresidentActivity main) {
        PresidentGameCtrl game = playToTheLastPanel(main);
        // Closing the last score panel is what records the finished game.
        main.findViewById(R.id.scoreCloseButton).performClick();
        idle();
        return game;
    }

    static PresidentGameCtrl playToTheLastPanel(PresidentActivity main) {
        main.findViewById(R.id.StartButton).performClick();
        idle();
        // When a game is already running, a warning comes first; confirming it leaves that game
        // before the pre-game dialog shows.
        if (ShadowDialog.getLatestDialog() instanceof GameStartedWarningDialog) {
            ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
            idle();
        }
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.numRound)).setText("10");
        ShadowDialog.getLatestDialog().findViewById(R.id.startButton).performClick();
        return AppGames.rounds(main, 10);
    }

    static int points(PresidentGameCtrl game) {
        return game.getPointManager().getComputedPoints();
    }

    static LeaderboardScore best(Activity activity, String mode) {
        // Loads up to 10 scores from the mode's board; the first row is the top score, or null
        // when the board is empty.
        Iterable<LeaderboardScore> rows = Games.getLeaderboardsClient(activity, null)
                .loadScores(PresidentBestScores.getLeaderboardId(mode), 10).getResult().get().getScores();
        return rows.iterator().hasNext() ? rows.iterator().next() : null;
    }

    /** The state of an achievement sent (0: unlocked). */
    static String sent(Activity activity, int achievement) {
        // Looks the achievement up by the id from its string resource; "none" means it was never
        // sent, otherwise its state is returned as text.
        AchievementBuffer all = Games.getAchievementsClient(activity, null).b().getResult().get();
        for (int i = 0; i < all.getCount(); i++) {
            if (all.get(i).getAchievementId().equals(activity.getString(achievement))) {
                return "" + all.get(i).getState();
            }
        }
        return "none";
    }

    static PreferenceFragment socialPage(PresidentActivity main) {
        main.findViewById(R.id.Options).performClick();
        // peek leaves the request queued; the options activity is built from its intent, and
        // header 5 opens the social page.
        IntentForResult options = shadowOf(main).peekNextStartedActivityForResult();
        PresOptionsActivityWithFragment opts = Robolectric.buildActivity(PresOptionsActivityWithFragment.class, options.intent).setup().get();
        opts.getListView().performItemClick(null, 5, 0);
        idle();
        return (PreferenceFragment) opts.getFragmentManager().getFragments().get(0);
    }

    static void click(PreferenceFragment page, String key) {
        ListView list = page.getView().findViewById(android.R.id.list);
        // Rows are matched by identity because list positions include category rows; a key without
        // a row fails the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == page.findPreference(key)) {
                list.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        fail("no " + key);
    }

    @Test
    public void accountSwitchedOnInTheOptionsSignsInAndLightsTheMenu() throws Exception {
        PresidentActivity main = start();
        ImageView leaderboard = main.findViewById(R.id.leaderboard);
        // While signed out, the leaderboard icon carries a color filter, which is cleared once
        // sign-in succeeds.
        assertNotNull(leaderboard.getColorFilter());
        click(socialPage(main), "shouldUseGoogleAccount");
        assertTrue(main.getBooleanPref("shouldUseGoogleAccount", false));
        // Turning the option on starts an activity for result; it is answered with RESULT_OK
        // before the sign-in itself is answered.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        answerSignIn(main, true);
        await(() -> leaderboard.getColorFilter() == null);
        assertTrue(main.getSocial().isSignedIn());
    }

    @Test
    public void gamePlayedToItsEndUnlocksWhatItEarnsAndSubmitsItsScore() throws Exception {
        PresidentActivity main = AppGames.launch().get();
        // the player's Play Games save holds two card-count games played on another device
        PresidentBestScores elsewhere = new PresidentBestScores();
        // Two games in mode 2 with 25 and 15 points, so the saved totals start at 2 games and 40
        // points.
        elsewhere.recordScore(2, 25);
        elsewhere.recordScore(2, 15);
        SnapshotsClient snapshots = Games.getSnapshotsClient(main, null);
        Snapshot save = snapshots.open("com.example.pres_leaderBoardKey", true).getResult().getData();
        save.getSnapshotContents().writeBytes(elsewhere.toString().getBytes());
        snapshots.commitAndClose(save, null);
        signIn(main);
        // a game started and left for the menu, then replaced by the one played
        main.findViewById(R.id.StartButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.startButton).performClick();
        // Leaving with a null argument returns to the menu with the game still running, so
        // playToTheLastPanel meets the warning dialog.
        main.handleGoBack(null);
        long before = System.currentTimeMillis();
        PresidentGameCtrl game = playToTheLastPanel(main);
        // the save opened at sign-in is written once: by the first round whose achievement is sent, else at the game's end
        boolean writtenByARound = !new String(snapshots.open("com.example.pres_leaderBoardKey", true).getResult().getData().getSnapshotContents().readFully()).equals(elsewhere.toString());
        main.findViewById(R.id.scoreCloseButton).performClick();
        idle();

        // what the game did: its points (only a game that earns some counts on the totals), rank, climbs
        int points = points(game);
        // Only a game with positive points counts toward NUM_GAMES and SUM_SCORE; for example, 12
        // points gives 3 games and 52 points, while 0 points leaves 2 and 40.
        int counted = points > 0 ? 1 : 0;
        PresidentPlayerCtrl2 human = game.getCtrlList().get(0);
        boolean won = game.getPointManager().getPlayerOrderedList().indexOf(human) == 0;
        boolean climbed = false;
        int previous = -1;
        for (PresidentGameRound round : game.getPointManager().getGameRoundList()) {
            int position = round.getPlayerOrder().indexOf(human);
            // A climb is being first in a round right after being last in the one before; previous
            // starts at -1, so the first round never counts, and with 4 players positions 3 then 0
            // count.
            climbed |= position == 0 && previous == game.getCtrlList().size() - 1;
            previous = position;
        }

        LeaderboardScore classic = best(main, "CLASSIC");
        assertEquals(points, classic.getRawScore());
        Tag tag = TagV2.parse(classic.getScoreTag());
        // The tag's group holds the player count and its slot the round count, and its timestamp
        // must fall within the game's time.
        assertEquals(game.getCtrlList().size() + " " + game.getPointManager().getGameRoundList().size(), tag.getGroup() + " " + tag.getSlot());
        assertTrue(tag.getTimestamp() >= before && tag.getTimestamp() <= System.currentTimeMillis());
        assertEquals(2 + counted, best(main, "NUM_GAMES").getRawScore());
        assertEquals(40 + counted * points, best(main, "SUM_SCORE").getRawScore());
        String saved = new String(snapshots.open("com.example.pres_leaderBoardKey", true).getResult().getData().getSnapshotContents().readFully());
        // The merged save keeps the best mode-2 score of 25 and one forced finish for classic.
        assertTrue(saved, saved.contains("\"NUM_CARDS\":25") && saved.contains("\"forceFinish\":{\"CLASSIC\":1}"));
        // If a round already wrote the save, the final points are missing from it and the saved
        // total stays 40; the in-memory best scores always include them.
        assertEquals(saved, 40 + (writtenByARound ? 0 : counted * points), new PresidentBestScores(saved.getBytes()).getTotalPoints());
        assertEquals(40 + counted * points, main.getSocial().getBestScores().getTotalPoints());

        // State "1" means sent but not unlocked; the win achievement is sent only when the human
        // finished first, and the climb one is unlocked exactly when a climb happened.
        assertEquals("1", sent(main, R.string.achievement_10_parties));
        assertEquals(won ? "1" : "none", sent(main, R.string.achievement_gagner_10x_en_classique__position));
        assertEquals(climbed, sent(main, R.string.achievement_grimper_).equals("0"));
    }

    @Test
    public void resultOfAGameEndedSignedOutIsSentOnceSignedIn() throws Exception {
        // The account option is on, but sign-in is left unanswered, so the game ends signed out
        // and nothing reaches the board.
        useGoogleAccount();
        PresidentActivity main = start();
        PresidentGameCtrl game = playToTheEnd(main);
        assertNull(best(main, "CLASSIC"));
        answerSignIn(main, true);
        // Answering the sign-in later sends the pending result, and await polls until the score
        // appears.
        await(() -> best(main, "CLASSIC") != null);
        assertEquals(points(game), best(main, "CLASSIC").getRawScore());
        assertEquals("1", sent(main, R.string.achievement_10_parties));
    }

    @Test
    public void leaderboardScreenShowsTheScoreWithItsTagsDetail() throws Exception {
        PresidentActivity main = start();
        signIn(main);
        PresidentGameCtrl game = playToTheEnd(main);
        main.findViewById(R.id.leaderboard).performClick();
        PresidentLeaderBoardActivity board = Robolectric.buildActivity(PresidentLeaderBoardActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        Spinner boards = board.findViewById(R.id.leaderboardChoice);
        // The spinner offers seven boards, and index 1 is picked.
        assertEquals(7, boards.getAdapter().getCount());
        boards.setSelection(1);
        idle();
        ListView rows = board.findViewById(R.id.leaderboardContent);
        assertEquals(1, rows.getAdapter().getCount());
        ViewGroup row = (ViewGroup) rows.getAdapter().getView(0, null, rows);
        // The single row shows position, name and the tag detail as players / rounds, here 4 and
        // 10.
        assertEquals("1 Player 4 / 10", ((TextView) row.findViewById(R.id.playerPosition)).getText() + " "
                + ((TextView) row.findViewById(R.id.playerName)).getText() + " " + ((TextView) row.findViewById(R.id.playerScoreDetail)).getText());
        assertTrue(((TextView) row.findViewById(R.id.playerScore)).getText().toString()
                .startsWith(points(game) + " - "));
        // The player's own row is highlighted with the selection color.
        assertEquals(board.getColor(R.color.LineSelectColor), ((ColorDrawable) row.getBackground()).getColor());
        assertEquals("Your rank: 1", ((TextView) board.findViewById(R.id.rank)).getText().toString());
        board.findViewById(R.id.leaderboardHelp).performClick();
        WebView help = ShadowDialog.getLatestDialog().findViewById(R.id.web_view);
        assertEquals("file:///android_asset/en/help/leaderboard.html", shadowOf(help).getLastLoadedUrl());
        ShadowDialog.getLatestDialog().dismiss();
        board.findViewById(R.id.leaderboardMore).performClick();
        ((ViewGroup) shadowOf(board.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        // The first popup entry starts an activity for result with request code 9996.
        assertEquals(9996, shadowOf(board).getNextStartedActivityForResult().requestCode);
        board.findViewById(R.id.goBack).performClick();
        assertTrue(board.isFinishing());
    }

    @Test
    public void leaderboardScreenOpenedBeforeSignInLoadsOnceSignedIn() throws Exception {
        useGoogleAccount();
        PresidentActivity main = start();
        // Starting with the account option on queues a sign-in request, which is held unanswered
        // while the board opens.
        IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        main.findViewById(R.id.leaderboard).performClick();
        PresidentLeaderBoardActivity board = Robolectric.buildActivity(PresidentLeaderBoardActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView rows = board.findViewById(R.id.leaderboardContent);
        // its first request fails while signed out
        assertEquals(board.getString(R.string.ErrorLeaderboard), ((TextView) board.findViewById(R.id.leaderboardInfoMessageText)).getText().toString());
        assertEquals(View.GONE, rows.getVisibility());
        // Answering it signs in; the board then reloads, showing its rows and hiding the message
        // widget.
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
        await(() -> rows.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, board.findViewById(R.id.leaderboardInfoMessageWidget).getVisibility());
    }

    @Test
    public void fixAchievementsResetsTheBestScoresAfterAsking() throws Exception {
        PresidentActivity main = start();
        PresidentBestScores scores = signIn(main).getBestScores();
        scores.recordScore(0, 30);
        scores.setAchievementUnlocked("a", true);
        click(socialPage(main), "fixAchievements");
        // Nothing is reset until the confirmation is accepted.
        assertEquals(30, scores.getTotalPoints());
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertEquals(0, scores.getTotalPoints());
        assertFalse(scores.isAchievementUnlocked("a"));
        assertEquals(main.getString(R.string.pref_achievements_fixed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tagsReadBack() {
        // Encoding and then parsing with V2 gives back group, slot and timestamp unchanged.
        Tag v2 = TagV2.parse(TagEncoder.encode(5, 12, 1700000000000L));
        assertEquals("5 12 1700000000000", v2.getGroup() + " " + v2.getSlot() + " " + v2.getTimestamp());
        // V1 text puts the slot before the group, so "9-4---…" reads as group 4 and slot 9.
        Tag v1 = TagV1.parse("9-4---1600000000000");
        assertEquals("4 9 1600000000000", v1.getGroup() + " " + v1.getSlot() + " " + v1.getTimestamp());
        // The V2 parser rejects V1-format text with null.
        assertNull(TagV2.parse("9-4---1"));
        Tag broken = TagV2.parse("V2__3__x__1");
        // An unreadable V2 timestamp keeps the group and yields -1, and a one-field V1 tag also
        // yields timestamp -1.
        assertEquals("3 -1", broken.getGroup() + " " + broken.getTimestamp());
        assertEquals(-1, TagV1.parse("7").getTimestamp());
    }

    @Test
    public void bestScoresSurviveTheirJsonSaveAndLoad() {
        PresidentBestScores scores = new PresidentBestScores();
        scores.recordScore(0, 40);
        scores.recordScore(0, 25);
        scores.recordScore(2, 7);
        scores.recordScore(1, 3);
        scores.resetMode(1);
        PresidentBestScores read = new PresidentBestScores(scores.toString().getBytes());
        // The JSON keeps each mode's best score: 40 for mode 0 and 7 for mode 2.
        assertTrue(read.toString().contains("\"CLASSIC\":40") && read.toString().contains("\"NUM_CARDS\":7"));
        // every mode counts once; the reset mode keeps its game count
        assertEquals(4, read.getTotalGames());
        // 40 + 25 + 7 = 72: the reset mode's 3 points are dropped while its game is still counted.
        assertEquals(72, read.getTotalPoints());
    }
}
