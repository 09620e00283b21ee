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
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.mivorix.andr.PresidentActivity;
import com.mivorix.andr.R;
import com.mivorix.andr.prefs.PresOptionsActivityWithFragment;
import com.mivorix.andr.social.tag.*;
import com.valtavik.president.ctrl.*;
import com.valtavik.president.ctrl.ai.PresidentAIPlayerCtrl;
import com.valtavik.president.model.*;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.*;

/** Issue 10: the app's achievements, best scores, tags and leaderboard screen on the Play Games stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    /** Four AI players, ten rounds, recorded as the app records them, until a game earns points. */
    static final class Games10 {
        int played;
        boolean grimper;
        boolean chute;
        PresidentGameCtrl last;

        Games10(PresidentAchievements social) {
            do {
                last = play(social);
            } while (++played < 40 && last.getPointManager().getComputedPoints() <= 0);
            assertTrue(last.getPointManager().getComputedPoints() > 0);
        }

        PresidentGameCtrl play(PresidentAchievements social) {
            PresidentGameRules rules = new PresidentGameRules(10);
            PresidentGameCtrl game = new PresidentGameCtrl();
            List<PresidentPlayerCtrl2> ctrls = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                ctrls.add(new PresidentAIPlayerCtrl(new PresidentPlayer("" + i, "P" + i), rules, i));
            }
            game.startGame("001", rules, ctrls);
            int previous = -1;
            while (!game.getGameContext().isFinished()) {
                game.selectDealer();
                game.dealCards();
                game.getGameContext().setCurrentState(PresidentGameContext.STATE_EXCHANGE);
                LinkedList<PresidentPlayerCtrl2> exchange = game.getGameContext().getPlayerExchangedList();
                while (!exchange.isEmpty()) {
                    PresidentPlayerCtrl2 p = exchange.getFirst();
                    int give = game.getRankPoints(p);
                    game.exchangeCards(p, give > 0 ? p.getCardsOfRank(give) : p.takeCards(game.getSecondRankPoints(p)));
                }
                game.getGameContext().setCurrentState(PresidentGameContext.STATE_PLAY);
                game.finishRound();
                for (PresidentPlayerCtrl2 p = game.nextPlayer(game.getDealer()); p != null; ) {
                    if (game.getEndCondition() != PresidentGameContext.STATE_INIT) {
                        p = game.chooseFirstPlayer(game.getEndCondition());
                        continue;
                    }
                    boolean tie = game.isTieOnLastFold();
                    boolean repeated = game.isLastFoldRepeated();
                    LinkedList<PresidentFoldSplit> fold = game.getGameContext().getCurrentFold();
                    p = game.playCards(p, repeated ? new AdvicePlayedCards("EQUAL_SQUIZZED")
                            : tie ? p.getSplitAdvice(fold) : p.getPlayAdvice(fold), tie, repeated);
                }
                game.endRound(true);
                // as PanelListener.onCardsExchanged, which endRound fires
                social.onRoundFinished(game);
                PresidentGameRound round = game.getPointManager().getGameRoundList().getLast();
                int position = round.getPlayerOrder().indexOf(ctrls.get(0));
                grimper |= position == 0 && previous == 3;
                chute |= position == 3 && previous == 0;
                previous = position;
            }
            // as PresidentGameView.handleRoundEndChoice at the game's end
            social.onGameFinished(game);
            return game;
        }
    }

    static LeaderboardScore best(Activity activity, String mode) {
        Iterable<LeaderboardScore> rows = Games.getLeaderboardsClient(activity, null)
                .loadScores(PresidentBestScores.getLeaderboardId(mode), 10).getResult().a().c();
        return rows.iterator().hasNext() ? rows.iterator().next() : null;
    }

    /** "state steps" of an achievement sent. */
    static String sent(Activity activity, int achievement) {
        AchievementBuffer all = Games.getAchievementsClient(activity, null).b().getResult().a();
        for (int i = 0; i < all.a(); i++) {
            if (all.b(i).a().equals(activity.getString(achievement))) {
                return all.b(i).j() + " " + all.b(i).getCurrentSteps();
            }
        }
        return "none";
    }

    static PreferenceFragment socialPage(PresidentActivity main) {
        main.findViewById(R.id.Options).performClick();
        IntentForResult options = shadowOf(main).peekNextStartedActivityForResult();
        PresOptionsActivityWithFragment opts = Robolectric.buildActivity(PresOptionsActivityWithFragment.class, options.intent).setup().get();
        opts.getListView().performItemClick(null, 5, 0);
        idle();
        return (PreferenceFragment) opts.getFragmentManager().getFragments().get(0);
    }

    static void click(PreferenceFragment page, String key) {
        ListView list = page.getView().findViewById(android.R.id.list);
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
        assertNotNull(leaderboard.getColorFilter());
        click(socialPage(main), "shouldUseGoogleAccount");
        assertTrue(main.getBooleanPref("shouldUseGoogleAccount", false));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        answerSignIn(main, true);
        await(() -> leaderboard.getColorFilter() == null);
        assertTrue(main.getSocial().isSignedIn());
    }

    @Test
    public void gamesPlayedToTheirEndUnlockWhatTheyEarnAndSubmitTheirScore() throws Exception {
        PresidentActivity main = start();
        PresidentAchievements social = signIn(main);
        long before = System.currentTimeMillis();
        Games10 games = new Games10(social);
        int points = games.last.getPointManager().getComputedPoints();

        LeaderboardScore classic = best(main, "CLASSIC");
        assertEquals(points, classic.a());
        Tag tag = TagV2.parse(classic.j());
        assertEquals("4 10", tag.getGroup() + " " + tag.getSlot());
        assertTrue(tag.getTimestamp() >= before && tag.getTimestamp() <= System.currentTimeMillis());
        // only the game with points counts: one game, its points
        assertEquals(1, best(main, "NUM_GAMES").a());
        assertEquals(points, best(main, "SUM_SCORE").a());
        assertTrue(social.getPlayerIdOrDefault().toString().contains("\"bestScores\":{\"CLASSIC\":" + points + "}"));

        assertEquals("1 " + games.played, sent(main, R.string.achievement_10_parties));
        EventBuffer events = Games.getEventsClient(main, null).load(true).getResult().a();
        long finished = 0;
        for (int i = 0; i < events.getCount(); i++) {
            finished += events.get(i).getEventId().equals(main.getString(R.string.event_terminer_une_partie)) ? events.get(i).getValue() : 0;
        }
        assertEquals(games.played, finished);
        assertEquals(games.grimper, sent(main, R.string.achievement_grimper_).equals("0 0"));
        assertEquals(games.chute, sent(main, R.string.achievement_chute).equals("0 0"));
        assertEquals(games.grimper, social.getPlayerIdOrDefault().isAchievementUnlocked(main.getString(R.string.achievement_grimper_)));
    }

    @Test
    public void resultOfAGameEndedSignedOutIsSentOnceSignedIn() throws Exception {
        useGoogleAccount();
        PresidentActivity main = start();
        PresidentAchievements social = main.getSocial();
        await(() -> social.getPlayerIdOrDefault() != null);
        Games10 games = new Games10(social);
        assertNull(best(main, "CLASSIC"));
        answerSignIn(main, true);
        await(() -> best(main, "CLASSIC") != null);
        assertEquals(games.last.getPointManager().getComputedPoints(), best(main, "CLASSIC").a());
    }

    @Test
    public void gameAbandonedForANewOneIsRecordedAsForceFinished() throws Exception {
        PresidentActivity main = start();
        PresidentAchievements social = signIn(main);
        for (int game = 0; game < 2; game++) {
            main.findViewById(R.id.StartButton).performClick();
            idle();
            if (game > 0) {
                // asked whether to leave the running game
                ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
                idle();
            }
            ShadowDialog.getLatestDialog().findViewById(R.id.startButton).performClick();
            idle();
            main.handleGoBack(null);
        }
        await(() -> social.getPlayerIdOrDefault().toString().contains("\"forceFinish\":{\"CLASSIC\":1}"));
    }

    @Test
    public void leaderboardScreenShowsTheScoreWithItsTagsDetail() throws Exception {
        PresidentActivity main = start();
        Games10 games = new Games10(signIn(main));
        main.findViewById(R.id.leaderboard).performClick();
        PresidentLeaderBoardActivity board = Robolectric.buildActivity(PresidentLeaderBoardActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        Spinner boards = board.findViewById(R.id.leaderboardChoice);
        assertEquals(7, boards.getAdapter().getCount());
        boards.setSelection(1);
        idle();
        ListView rows = board.findViewById(R.id.leaderboardContent);
        assertEquals(1, rows.getAdapter().getCount());
        ViewGroup row = (ViewGroup) rows.getAdapter().getView(0, null, rows);
        assertEquals("1 Player 4 / 10", ((TextView) row.findViewById(R.id.playerPosition)).getText() + " "
                + ((TextView) row.findViewById(R.id.playerName)).getText() + " " + ((TextView) row.findViewById(R.id.playerScoreDetail)).getText());
        assertTrue(((TextView) row.findViewById(R.id.playerScore)).getText().toString()
                .startsWith(games.last.getPointManager().getComputedPoints() + " - "));
        assertEquals(board.getColor(R.color.LineSelectColor), ((ColorDrawable) row.getBackground()).getColor());
        assertEquals("Your rank: 1", ((TextView) board.findViewById(R.id.rank)).getText().toString());
        board.findViewById(R.id.leaderboardHelp).performClick();
        WebView help = ShadowDialog.getLatestDialog().findViewById(R.id.web_view);
        assertEquals("file:///android_asset/help/en/leaderboard.html", shadowOf(help).getLastLoadedUrl());
        ShadowDialog.getLatestDialog().dismiss();
        board.findViewById(R.id.leaderboardMore).performClick();
        ((ViewGroup) shadowOf(board.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        assertEquals(9996, shadowOf(board).getNextStartedActivityForResult().requestCode);
        board.findViewById(R.id.goBack).performClick();
        assertTrue(board.isFinishing());
    }

    @Test
    public void leaderboardScreenOpenedBeforeSignInLoadsOnceSignedIn() throws Exception {
        useGoogleAccount();
        PresidentActivity main = start();
        IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        main.findViewById(R.id.leaderboard).performClick();
        PresidentLeaderBoardActivity board = Robolectric.buildActivity(PresidentLeaderBoardActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView rows = board.findViewById(R.id.leaderboardContent);
        // its first request fails while signed out
        assertEquals(board.getString(R.string.ErrorLeaderboard), ((TextView) board.findViewById(R.id.leaderboardInfoMessageText)).getText().toString());
        assertEquals(View.GONE, rows.getVisibility());
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, signIn.intent);
        await(() -> rows.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, board.findViewById(R.id.leaderboardInfoMessageWidget).getVisibility());
    }

    @Test
    public void fixAchievementsResetsTheBestScoresAfterAsking() throws Exception {
        PresidentActivity main = start();
        PresidentBestScores scores = signIn(main).getPlayerIdOrDefault();
        scores.recordScore(0, 30);
        scores.setAchievementUnlocked("a", true);
        click(socialPage(main), "fixAchievements");
        assertEquals(30, scores.getTotalPoints());
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertEquals(0, scores.getTotalPoints());
        assertFalse(scores.isAchievementUnlocked("a"));
        assertEquals(main.getString(R.string.pref_achievements_fixed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tagsReadBack() {
        Tag v2 = TagV2.parse(TagEncoder.encode(5, 12, 1700000000000L));
        assertEquals("5 12 1700000000000", v2.getGroup() + " " + v2.getSlot() + " " + v2.getTimestamp());
        Tag v1 = TagV1.parse("9-4---1600000000000");
        assertEquals("4 9 1600000000000", v1.getGroup() + " " + v1.getSlot() + " " + v1.getTimestamp());
        assertNull(TagV2.parse("9-4---1"));
        Tag broken = TagV2.parse("V2__3__x__1");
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
        assertTrue(read.toString().contains("\"CLASSIC\":40") && read.toString().contains("\"NUM_CARDS\":7"));
        // every mode counts once; the reset mode keeps its game count
        assertEquals(4, read.getTotalGames());
        assertEquals(72, read.getTotalPoints());
    }
}
