/*
 * Turns finished President games and rounds into game-service updates: locally saved best scores,
 * leaderboard submissions, achievement unlocks and increments, and events. onRoundFinished
 * inspects the latest round and the card exchanges, then syncs any newly earned achievements.
 * onGameFinished records the best score and scans every round for the human player's places and
 * streaks; the human is the controller at index 0. It then builds a PresidentGameResult and hands
 * it to submitGameResult. When a submission or sync cannot go through, the object is stored as the
 * pending action and a connect starts, and handlePendingAction later routes it back by its result
 * code.
 */
package com.mivorix.andr.social;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.valtavik.library.common.gapi.GameServicesHelper;
import com.valtavik.library.common.gapi.SavedGame;
import com.valtavik.library.common.gapi.ScoreBase;
import com.valtavik.library.common.gapi.ScoreCollection;
import com.valtavik.library.debug.DebugMode;
import com.valtavik.president.ctrl.PresidentGameCtrl;
import com.valtavik.president.ctrl.PresidentPlayerCtrl2;
import com.valtavik.president.ctrl.PresidentPointManager;
import com.valtavik.president.model.ExchangeHistory;
import com.valtavik.president.model.PresidentCard;
import com.valtavik.president.model.PresidentGameRound;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.mivorix.andr.AbstractPresidentActivity;
import com.mivorix.andr.R;
import com.mivorix.andr.social.tag.TagEncoder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Records President game results and reports them to the game services:
 * achievements, events and leaderboard scores.
 */
public final class PresidentAchievements extends GameServicesHelper {

    public PresidentAchievements(AbstractPresidentActivity presidentActivity) {
        super(presidentActivity);
    }

    /**
     * Rebuilds saved state from snapshot bytes as a PresidentBestScores, which is what
     * getBestScores relies on when it casts the base saved game.
     */
    @Override
    protected final SavedGame parseSavedGame(byte[] savedBytes) {
        return new PresidentBestScores(savedBytes);
    }

    /**
     * Creates the preference-backed saved state, also as a PresidentBestScores, so the cast in
     * getBestScores holds for both sources.
     */
    @Override
    protected final SavedGame createSavedGame(SharedPreferences prefs, String key) {
        return new PresidentBestScores(prefs, key);
    }

    public final PresidentBestScores getBestScores() {
        return (PresidentBestScores) super.getSavedGame();
    }

    /**
     * Opens the game-services settings screen only when signed in; the intent arrives
     * asynchronously and is started for result with request code 9996. Exceptions thrown while
     * issuing the request are logged, not rethrown.
     */
    public final void showOptions(final Activity activity) {
        try {
            if (isSignedIn()) {
                signInClient.getGamesClient().getSettingsIntent().addOnSuccessListener(new OnSuccessListener() {
                    @Override
                    public final void onSuccess(Object object) {
                        Intent intent = (Intent) object;
                        activity.startActivityForResult(intent, 9996);
                    }
                });
            }
        } catch (Exception e) {
            Log.e("PresApiUTILS", "Cannot launch settings intent", e);
        }
    }

    /**
     * Starts an asynchronous load of up to maxResults scores for the given leaderboard, and the
     * listener receives the outcome. Returns true only when the request was issued, and false when
     * signed out or when the call threw.
     */
    public final boolean requestLeaderboardScores(OnCompleteListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>> completeListener,
                                                  String leaderboardKey, int maxResults) {
        boolean requested = false;
        try {
            if (isSignedIn()) {
                signInClient.getLeaderboardsClient().loadScores(leaderboardKey, maxResults).addOnCompleteListener(completeListener);
                requested = true;
            }
        } catch (Exception e) {
            Log.e("PresApiUTILS", "Cannot request Leaderboard Scores : " + e.getMessage(), e);
        }
        return requested;
    }

    /**
     * Sends one finished game to the services. It returns false only when signed out, so the
     * caller can keep the result pending, and true otherwise, even when achievements are disabled
     * or skipped. A snapshot is saved first. Then the mode, game-count and total-points
     * leaderboards are fed in one call, tagged with the player count, round index and current
     * time.
     */
    private boolean submitGameResult(PresidentGameResult gameResult) {
        if (isSignedIn()) {
            saveSnapshot();

            int modeId = gameResult.gameMode;
            long pointsTotal = gameResult.pointTotal;
            int roundCount = gameResult.roundIndex;
            int playerPos = gameResult.playerIndex;
            int numPlayers = gameResult.playerCount;

            // A mode id outside 0 to 3 gives a null mode name, and therefore a null leaderboard id
            // for the mode board.
            String modeLbId = PresidentBestScores.getLeaderboardId(PresidentBestScores.getModeName(modeId));
            String gamesLbId = PresidentBestScores.getLeaderboardId("NUM_GAMES");
            String pointsLbId = PresidentBestScores.getLeaderboardId("SUM_SCORE");
            submitLeaderboardScore(modeLbId,
                    gamesLbId,
                    pointsLbId,
                    pointsTotal,
                    getBestScores().getTotalPoints(),
                    getBestScores().getTotalGames(),
                    TagEncoder.encode(numPlayers,
                            roundCount,
                            System.currentTimeMillis()));

            // Games containing a special round still update the leaderboards above but earn no
            // achievement and send no event.
            if (isAchievementEnabled() && !gameResult.hasSpecialRound) {

                // roundIndex must exceed 5, so with a roundIndex of 5 or less nothing below runs
                // and the game counts toward none of the game-count achievements.
                if (roundCount > 5) {
                    incrementAchievement(getLocalizedString(R.string.achievement_10_parties, new Object[0]), 1);
                    incrementAchievement(getLocalizedString(R.string.achievement_50_parties, new Object[0]), 1);
                    incrementAchievement(getLocalizedString(R.string.achievement_100_parties, new Object[0]), 1);
                    incrementAchievement(getLocalizedString(R.string.achievement_500_parties, new Object[0]), 1);

                    // Position 0 is the first finishing place. Each win type increments its three
                    // win-count achievements and sends its own event, and ids other than 0 to 3
                    // match no case and do nothing.
                    if (playerPos == 0) { // winner
                        switch (modeId) {
                            case 0: // classic, position
                                incrementAchievement(getLocalizedString(R.string.achievement_gagner_10x_en_classique__position, new Object[0]), 1);
                                incrementAchievement(getLocalizedString(R.string.achievement_gagner_25x_en_classique__position, new Object[0]), 1);
                                incrementAchievement(getLocalizedString(R.string.achievement_gagner_100x_en_classique__position, new Object[0]), 1);
                                submitEvent(getLocalizedString(R.string.event_gagner_une_partie_en_mode_classique__position, new Object[0]));
                                // In debug mode a short toast names the event, so the submission
                                // can be seen on the device.
                                if (DebugMode.isEnabled(getActivity())) {
                                    Toast.makeText(getActivity(), "event_gagner_classique_pos", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 1: // classic, card values
                                incrementAchievement(getLocalizedString(R.string.achievement_gagner_10x_en_classique__valeur_de_cartes, new Object[0]), 1);
                                incrementAchievement(getLocalizedString(R.string.achievement_gagner_25x_en_classique__valeur_de_cartes, new Object[0]), 1);
                                incrementAchievement(getLocalizedString(R.string.achievement_gagner_100x_en_classique__valeur_de_cartes, new Object[0]), 1);
                                submitEvent(getLocalizedString(R.string.event_gagner_une_partie_en_classique__valeur_de_cartes, new Object[0]));
                                if (DebugMode.isEnabled(getActivity())) {
                                    Toast.makeText(getActivity(), "event_gagner_classique_val_cartes", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 2: // classic, number of cards
                                incrementAchievement(getLocalizedString(R.string.achievement_gagner_10x_en_classique__nombre_de_cartes, new Object[0]), 1);
                                incrementAchievement(getLocalizedString(R.string.achievement_gagner_25x_en_classique__nombre_de_cartes, new Object[0]), 1);
                                incrementAchievement(getLocalizedString(R.string.achievement_gagner_100x_en_classique__nombre_de_cartes, new Object[0]), 1);
                                submitEvent(getLocalizedString(R.string.event_gagner_une_partie_en_mode_classique__nombre_de_cartes, new Object[0]));
                                if (DebugMode.isEnabled(getActivity())) {
                                    Toast.makeText(getActivity(), "event_gagner_classique_nb_cartes", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 3: // poker
                                incrementAchievement(getLocalizedString(R.string.achievement_gagner_10x_en_mode_poker, new Object[0]), 1);
                                incrementAchievement(getLocalizedString(R.string.achievement_gagner_25x_en_mode_poker, new Object[0]), 1);
                                incrementAchievement(getLocalizedString(R.string.achievement_gagner_100x_en_mode_poker, new Object[0]), 1);
                                submitEvent(getLocalizedString(R.string.event_gagner_une_partie_en_mode_poker, new Object[0]));
                                if (DebugMode.isEnabled(getActivity())) {
                                    Toast.makeText(getActivity(), "event_gagner_poker", Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                    }

                    // Every key of primaryMap is unlocked; the Boolean values stored with the keys
                    // are not read.
                    for (String key : gameResult.primaryMap.keySet()) {
                        unlockAchievement(key);
                    }

                    // Events are skipped for games that ended early. Otherwise one event is
                    // submitted per key, whatever Integer count is stored with it.
                    if (!gameResult.endedEarly) {
                        for (Map.Entry<String, Integer> eventEntry : gameResult.playerScores.entrySet()) {
                            String eventKey = eventEntry.getKey();
                            submitEvent(eventKey);
                        }
                    }
                }
                return true;
            }
            return true;
        }

        return false;
    }

    @Override
    protected final String getLeaderboardPrefix() {
        return "com.example.pres";
    }

    /**
     * Runs at the end of a game and skips debug games. The best score and the local save are
     * updated even when signed out. The achievement analysis after them is skipped only when the
     * player is both signed out and has achievements disabled.
     */
    public final void onGameFinished(PresidentGameCtrl gameCtrl) {
        try {
            if (gameCtrl.isDebugGame()) {
                return;
            }

            PresidentPointManager pointManager = gameCtrl.getPointManager();

            // A best score is recorded only for an undisturbed game: no cards shown, no simulated
            // revolution, no special round, and a positive point total. The mode is reset through
            // resetMode before recordScore stores the new score.
            if (!gameCtrl.getGameContext().getGameStat().hasShownCards() && !gameCtrl.getGameContext().getGameStat().hasSimulatedRevolution()
                    && !gameCtrl.getPointManager().hasSpecialRound()
                    && pointManager.getComputedPoints() > 0) {
                int modeId = gameCtrl.getGameRules().getWinType();
                getBestScores().resetMode(modeId);
                getBestScores().recordScore(modeId, pointManager.getComputedPoints());
            }

            // Saving here, before any network work, keeps the recorded score even if the
            // submission below fails or throws.
            saveState(getActivity());

            if (!isSignedIn() && !isAchievementEnabled()) {
                return;
            }

            // Preparing achievements
            final int numPlayers = gameCtrl.getCtrlList().size();
            Map<String, Boolean> lastGameAchievements = new HashMap<String, Boolean>();
            Map<String, Integer> lastGameEvents = new HashMap<String, Integer>();

            // Each flag can start true only for its own win type, and the loop clears it as soon
            // as a round breaks its condition.
            boolean bigTutorial = (gameCtrl.getGameRules().getWinType() == 0);
            boolean countCards = (gameCtrl.getGameRules().getWinType() == 2);
            boolean countPoints = (gameCtrl.getGameRules().getWinType() == 1);

            // seda stays true only if the human finished first in every round.
            boolean seda = true;
            PresidentPlayerCtrl2 myPres = (PresidentPlayerCtrl2) gameCtrl.getCtrlList().get(0);
            int lastCount = 0;
            int presCount = 0;
            int trouducInARow = 0;
            int presInARow = 0;
            int lastPres = -1;
            for (PresidentGameRound round : pointManager.getGameRoundList()) {
                int myPos = round.getPlayerOrder().indexOf(myPres);

                // A second place clears only seda; third place or worse clears bigTutorial as
                // well.
                if (myPos > 1) {
                    seda = false;
                    bigTutorial = false;
                } else if (myPos > 0) {
                    seda = false;
                }
                // Counts rounds finished in last place; when no round ends there, the not-last
                // event below is counted.
                if (round.getPlayerOrder().indexOf(myPres) == numPlayers - 1) {
                    lastCount++;
                }

                // The human's round score decides the low-score goals: with winType 2 a score of 4
                // or more clears countCards, and with winType 1 a score of 15 or more clears
                // countPoints.
                int cardInHand = round.getScore(myPres);
                if (gameCtrl.getGameRules().getWinType() == 2 && cardInHand >= 4) {
                    countCards = false;
                } else if (gameCtrl.getGameRules().getWinType() == 1 && cardInHand >= 15) {
                    countPoints = false;
                }

                // longest run of rounds ended at the same position
                if (myPos == lastPres && myPos < numPlayers - 2) {
                    trouducInARow++;
                    presInARow = Math.max(presInARow, trouducInARow);
                    if (myPos == 0) {
                        presCount = Math.max(presCount, trouducInARow);
                    }
                } else {
                    trouducInARow = 0;
                }
                lastPres = myPos;
            }

            int numRoundsPlayed = pointManager.getGameRoundList().size();
            // The streak and never-last events apply only to games of 10 to 20 rounds.
            if (numRoundsPlayed >= 10 && numRoundsPlayed <= 20) {
                if (presInARow >= 5) {
                    incrementCounter(lastGameEvents, R.string.event_rester_au_mme_poste_5_plis_de_suite);
                    if (DebugMode.isEnabled(getActivity())) {
                        Toast.makeText(getActivity(), "event_rester_au_meme_poste_5_plis_de_suite", Toast.LENGTH_SHORT).show();
                    }
                }
                if (presCount >= 5) {
                    incrementCounter(lastGameEvents, R.string.event_rester_prsident_5_plis_de_suite);
                    if (DebugMode.isEnabled(getActivity())) {
                        Toast.makeText(getActivity(), "event_rester_prsident_5_plis_de_suite", Toast.LENGTH_SHORT).show();
                    }
                }
                if (lastCount == 0) {
                    incrementCounter(lastGameEvents, R.string.event_ne_pas_tre_trouduc_de_la_partie);
                    if (DebugMode.isEnabled(getActivity())) {
                        Toast.makeText(getActivity(), "event_ne_pas_etre_trouduc", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // Games of at least 10 rounds count the finish event. At most one placement
            // achievement is queued, checked in this order: seda, bigTutorial, countCards,
            // countPoints.
            if (numRoundsPlayed >= 10) {
                incrementCounter(lastGameEvents, R.string.event_terminer_une_partie);
                if (DebugMode.isEnabled(getActivity())) {
                    Toast.makeText(getActivity(), "event_terminer_une_partie", Toast.LENGTH_SHORT).show();
                }
                // grand chelem
                if (seda) {
                    queueAchievement(lastGameAchievements, R.string.achievement_dictature);
                    incrementCounter(lastGameEvents, R.string.event_gagner_une_partie_en_grand_chelem);
                    if (DebugMode.isEnabled(getActivity())) {
                        Toast.makeText(getActivity(), "event_grand_chelem", Toast.LENGTH_SHORT).show();
                    }
                } else if (bigTutorial) {
                    queueAchievement(lastGameAchievements, R.string.achievement_maison_blanche);
                } else if (countCards) {
                    queueAchievement(lastGameAchievements, R.string.achievement_peu_de_cartes);
                } else if (countPoints) {
                    queueAchievement(lastGameAchievements, R.string.achievement_peu_de_points);
                }
            }

            // Bundles the controller, the point manager and the two maps gathered above into the
            // single object that submitGameResult consumes.
            PresidentGameResult gameResult = PresidentResultFactory
                    .createGameResult(gameCtrl, pointManager,
                            lastGameAchievements, lastGameEvents);

            // submitGameResult returns false only when not connected. The result is then kept as
            // pending, and handlePendingAction replays it through submitGameResult after a
            // reconnect.
            if (!submitGameResult(gameResult)) {
                setPendingAction(gameResult);
                if (signInClient != null) {
                    connect(getActivity());
                }
            }
        } catch (Exception e) {
            // Any exception in the analysis is logged here and does not propagate to the caller.
            Log.e("PresApiUTILS", "onGameFinished ERROR", e);
            return;
        }
    }

    /**
     * Handles an abandoned game. It returns early for debug games and when the player is both
     * signed out and has achievements disabled. Otherwise the abandon is recorded under the mode
     * name and then the mode is reset; nothing is sent to the services here.
     */
    public final void onForceFinish(PresidentGameCtrl gameCtrl) {
        try {
            if (!isSignedIn() && !isAchievementEnabled()) {
                return;
            }

            if (gameCtrl.isDebugGame()) {
                return;
            }

            int modeId = gameCtrl.getGameRules().getWinType();
            getBestScores().recordForceFinish(PresidentBestScores.getModeName(modeId));
            getBestScores().resetMode(gameCtrl.getGameRules().getWinType());

        } catch (Exception e) {
            Log.e("PresApiUTILS", "onForceFinish ERROR", e);
            return;
        }
    }

    /**
     * Checks the round just finished for per-round achievements and events. It is skipped when
     * achievements are disabled, in debug games, and for replayed rounds.
     */
    public final void onRoundFinished(PresidentGameCtrl gameCtrl) {
        if (!isAchievementEnabled() || gameCtrl.isDebugGame()) {
            return;
        }
        if (gameCtrl.getGameContext().isReplayMode()) {
            if (DebugMode.isEnabled(getActivity())) {
                Toast.makeText(getActivity(), "round replayed", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        try {
            // Preparing achievements
            Map<String, Boolean> lastGameAchievements = new HashMap<String, Boolean>();
            PresidentPlayerCtrl2 myPres = (PresidentPlayerCtrl2) gameCtrl.getCtrlList().get(0);

            Iterator<PresidentPlayerCtrl2> iterator;
            PresidentPlayerCtrl2 loop;

            PresidentPointManager pointManager = gameCtrl.getPointManager();
            int numRounds = pointManager.getGameRoundList().size();
            // The round list must hold at least one round; on an empty list getLast throws, and
            // the catch below logs the exception.
            PresidentGameRound lastRound = (PresidentGameRound) pointManager.getGameRoundList().getLast();

            // remporter_un_pli_alors_quau_moins_un_joueur__encore_toutes_ses_cartes_en_main :
            int lastPlayerId = lastRound.getPlayerOrder().indexOf(myPres);

            // When the human finished first, the event is sent once, at the first other player
            // found with no played cards, because the loop then breaks.
            if (lastPlayerId == 0) {
                iterator = gameCtrl.getCtrlList().iterator();
                while (iterator.hasNext()) {
                    loop = iterator.next();
                    if (loop != myPres && lastRound.getNumPlayedCards(loop) == 0) {
                        submitEvent(getLocalizedString(R.string.event_remporter_un_pli_alors_quau_moins_un_joueur__encore_toutes_ses_cartes_en_main, new Object[0]));
                        if (DebugMode.isEnabled(getActivity())) {
                            Toast.makeText(getActivity(), "event_gagner_avec_un_joueur_qui_a_toutes_les_cartes", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                }
            }
            // grimper_ / chute :
            if (numRounds > 1 && gameCtrl.getGameRules().getWinType() == 0) {
                int otherPlayerId = pointManager.getGameRoundList().get(numRounds - 2).getPlayerOrder().indexOf(myPres);

                if (lastPlayerId == 0 && otherPlayerId == gameCtrl.getCtrlList().size() - 1) {
                    queueAchievement(lastGameAchievements, R.string.achievement_grimper_);
                } else if (lastPlayerId == gameCtrl.getCtrlList().size() - 1 && otherPlayerId == 0) {
                    queueAchievement(lastGameAchievements, R.string.achievement_chute);
                }
            }

            // handicap :
            if (gameCtrl.getGameContext().getGameStat().getStartingHand(myPres) == 0 && lastPlayerId == 0) {
                queueAchievement(lastGameAchievements, R.string.achievement_handicap);
            }

            // revolution_ / contre_revolution_ :
            if (gameCtrl.getGameContext().getGameStat().getNumRevolution() > 0) {
                queueAchievement(lastGameAchievements, R.string.achievement_rvolution_);
                submitEvent(getLocalizedString(R.string.event_jouer_une_rvolution, new Object[0]));
                if (DebugMode.isEnabled(getActivity())) {
                    Toast.makeText(getActivity(), "event_revolution", Toast.LENGTH_SHORT).show();
                }
            }

            if (gameCtrl.getGameContext().getGameStat().getNumCounterRevolution() > 0) {
                queueAchievement(lastGameAchievements, R.string.achievement_contre_rvolution_);
            }

            // table_rase :
            if (gameCtrl.getGameContext().getGameStat().isHumanClearTable()) {
                queueAchievement(lastGameAchievements, R.string.achievement_table_rase);
            }

            // The poker stats list is read at indices 3 to 7, and each nonzero count queues the
            // achievement beside it. A shorter list makes get throw, which the catch logs.
            if (gameCtrl.getGameRules().isPokerMode()) {
                List<Integer> cards = lastRound.getHumanPokerCombinationStats();
                if (cards.get(3) > 0) {
                    queueAchievement(lastGameAchievements, R.string.achievement_mode_poker__jouer_une_suite);
                }
                if (cards.get(4) > 0) {
                    queueAchievement(lastGameAchievements, R.string.achievement_mode_poker__jouer_une_couleur);
                }
                if (cards.get(5) > 0) {
                    queueAchievement(lastGameAchievements, R.string.achievement_mode_poker__jouer_un_full);
                }
                if (cards.get(6) > 0) {
                    queueAchievement(lastGameAchievements, R.string.achievement_mode_poker__jouer_une_quinte_flush);
                }
                if (cards.get(7) > 0) {
                    queueAchievement(lastGameAchievements, R.string.achievement_mode_poker__jouer_un_carr);
                }
            }

            // racket_ / aumne_ :
            if (!getBestScores().isAchievementUnlocked(getLocalizedString(R.string.achievement_racket, new Object[0]))
                    || !getBestScores().isAchievementUnlocked(getLocalizedString(R.string.achievement_aumne, new Object[0]))) {
                // The exchange history is scanned only while at least one of the two achievements
                // is still locked.
                boolean racket, aumne;
                for (ExchangeHistory history : gameCtrl.getGameContext().getExchangeHistory()) {
                    // Each exchange given by the human is judged on its own. racket stays true
                    // only if every card has figure type 13 or 0, and aumne stays true only if
                    // none does. An exchange with no cards leaves both true.
                    if (history.getGiver() == myPres.getPlayer()) {
                        racket = true;
                        aumne = true;
                        Iterator<PresidentCard> i = history.getCards().iterator();
                        PresidentCard card;
                        while (i.hasNext()) {
                            card = i.next();

                            if (card.getFigure()
                                    .getType() == 13
                                    || card.getFigure().getType() == 0) {
                                if (card.getFigure().getType() != 12
                                        && card.getFigure().getType() != 11) {
                                    aumne = false;
                                }
                            } else {
                                racket = false;
                            }
                        }
                        if (racket) {
                            queueAchievement(lastGameAchievements, R.string.achievement_racket);
                        }
                        if (aumne) {
                            queueAchievement(lastGameAchievements, R.string.achievement_aumne);
                        }
                    }
                }
            }

            // When nothing new was earned, there is no sync and no connection attempt.
            if (lastGameAchievements.isEmpty()) {
                return;
            }

            ScoreCollection<Boolean, Integer> result = PresidentResultFactory.createPointsResult(lastGameAchievements);

            // A false return stores the collection as the pending action and reconnects, the same
            // way the game-result path does.
            if (!syncAchievements(result)) {
                setPendingAction(result);
                if (signInClient != null) {
                    connect(getActivity());
                }
            }
        } catch (Exception e) {
            Log.e("PresApiUTILS", "onRoundFinished ERROR", e);
            return;
        }
    }

    /**
     * Queues an achievement by its localized id unless the saved best scores already mark it
     * unlocked. Repeated queuing within one call leaves a single entry, because the id is the map
     * key.
     */
    private void queueAchievement(Map<String, Boolean> lastGameAchievements, int achievementId) {
        String achStr = getLocalizedString(achievementId, new Object[0]);
        if (!getBestScores().isAchievementUnlocked(achStr)) {
            lastGameAchievements.put(achStr, true);
        }
    }

    /**
     * Replays a stored action by its value code: game results go back through submitGameResult and
     * point collections through syncAchievements. Any other code is ignored.
     */
    @Override
    protected final void handlePendingAction(ScoreBase action) {
        if (action.value == PresidentResultFactory.gameResultCode) {
            submitGameResult((PresidentGameResult) action);
        } else if (action.value == PresidentResultFactory.pointsResultCode) {
            syncAchievements((ScoreCollection) action);
        }
    }
}
