/*
 * Tracks the mutable state of a President game across rounds: the phase code, the splits of the
 * current fold, who passed, who exchanged cards, who finished and in what order, the revolution
 * flag and a text log. startNewRound resets round-level state and advances the round count, while
 * resetFold clears fold-level state between folds. The record and mark methods append to a fold
 * history that is created lazily and dropped at each new round. appendGameLog later joins rules,
 * hands, exchanges, fold history, remaining hands and the last two rankings from the point manager
 * into one report.
 */
package com.valtavik.president.model;

import com.valtavik.president.ctrl.PresidentPlayerCtrl2;
import com.valtavik.president.ctrl.PresidentPointManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PresidentGameContext implements Serializable {

    /**
     * Phase codes are plain ints stored by setCurrentState without checks; STATE_PAUSED takes the
     * value of STATE_WAITING (6), so getCurrentState cannot tell the two apart.
     */
    public static int STATE_DEAL = 1;
    public static int STATE_EXCHANGE = 2;
    public static int STATE_PLAY = 3;
    public static int STATE_FOLD = 4;
    public static int STATE_FINISHED = 5;
    public static int STATE_WAITING = 6;
    public static int unusedCounter;
    public static int STATE_PAUSED = STATE_WAITING;
    public static int STATE_INIT = 0;
    public static int STATE_NONE = -1;
    public static int STATE_PASS = -2;
    public static int STATE_SKIP = -3;
    public static int STATE_CANCEL = -4;
    public static int STATE_ABORT = -5;
    public static int STATE_RESET = -6;
    public static int STATE_ERROR = -7;
    public static int STATE_FIRST_OUT = -8;
    private static final long serialVersionUID = -6906416366950527396L;
    /**
     * Stays STATE_NONE (-1) until setCurrentState is called.
     */
    private int currentState = STATE_NONE;
    /**
     * Splits in the order played this fold; recordPlay checks its size to spot the first split.
     */
    private LinkedList<PresidentFoldSplit> currentFold;
    private PresidentPlayerCtrl2 lastTalkingPlayer;
    private PresidentPlayerCtrl2 lastSquizzedPlayer;

    /**
     * Each player is added at most once by markFinished; neither startNewRound nor resetFold
     * clears it.
     */
    private LinkedList<PresidentPlayerCtrl2> roundFinishOrder;
    private LinkedList<PresidentPlayerCtrl2> playerList = new LinkedList<PresidentPlayerCtrl2>();
    public PresidentPlayerCtrl2 lastFoldWinner;
    private PresidentPlayerCtrl2 dealer;
    private int foldNum;
    private boolean finished;
    private boolean isReplayMode;
    private PresidentGameRules gameRules;

    /**
     * Copies the player list; the fold and finish lists start empty while the hand and fold
     * histories stay null until first written.
     */
    public PresidentGameContext(PresidentGameRules gameRules, List<PresidentPlayerCtrl2> playerList) {
        roundFinishOrder = new LinkedList<PresidentPlayerCtrl2>();

        this.gameRules = gameRules;
        currentFold = new LinkedList<PresidentFoldSplit>();
        this.playerList = new LinkedList<PresidentPlayerCtrl2>(playerList);
    }

    /**
     * Clears fold-level state only. The separator, labelled with numRound, is written only when a
     * fold history already exists, so the first fold after startNewRound gets none.
     */
    public final void resetFold(final int numRound) {
        currentFold.clear();
        playerPassedThisRound.clear();
        playerPassedLastTime.clear();
        lastSquizzedPlayer = null;
        lastTalkingPlayer = null;
        if (foldHistory != null) {
            foldHistory.append("\n------------------------- (").append(numRound).append(")");
        }
    }

    public final int getNumRound() {
        return numRound;
    }

    /**
     * Starts at zero; the first normal startNewRound makes it one.
     */
    private int numRound;
    /**
     * Flipped by toggleRevolution and cleared by startNewRound.
     */
    boolean underRevolution;
    /**
     * Cleared only by resetFold, while playerPassedLastTime is also cleared by startNewRound and
     * shrunk by removePassedLastTime.
     */
    private LinkedList<PresidentPlayerCtrl2> playerPassedThisRound = new LinkedList<PresidentPlayerCtrl2>();
    private LinkedList<PresidentPlayerCtrl2> playerPassedLastTime = new LinkedList<PresidentPlayerCtrl2>();
    private LinkedList<PresidentPlayerCtrl2> playerExchangedList = new LinkedList<PresidentPlayerCtrl2>();
    private LinkedList<PresidentPlayerCtrl2> savedExchangedList = new LinkedList<PresidentPlayerCtrl2>();
    private LinkedList<PresidentPlayerCtrl2> forcedLoosers = new LinkedList<PresidentPlayerCtrl2>();
    private LinkedList<PresidentPlayerCtrl2> playerExchangedListBeforeSaving = new LinkedList<PresidentPlayerCtrl2>();
    /**
     * Copy of playerExchangedList taken at each normal round start and restored into it when a
     * round is replayed.
     */
    private LinkedList<PresidentPlayerCtrl2> playerExchangedListForReplay = new LinkedList<PresidentPlayerCtrl2>();
    private StringBuilder handHistory = null;
    /**
     * Null until ensureFoldHistory runs; startNewRound sets it back to null.
     */
    private StringBuilder foldHistory = null;
    private List<ExchangeHistory> exchangeHistory = new ArrayList<ExchangeHistory>(4);

    private PresidentGameStat gameStat = new PresidentGameStat();

    public final LinkedList<PresidentPlayerCtrl2> getPlayerExchangedList() {
        return playerExchangedList;
    }

    public final LinkedList<PresidentPlayerCtrl2> getPlayerExchangedListBeforeSaving() {
        return playerExchangedListBeforeSaving;
    }

    /**
     * Leaves the replay copy and the before-saving list untouched.
     */
    public final void clearExchangedLists() {
        playerExchangedList.clear();
        savedExchangedList.clear();
    }

    public final LinkedList<PresidentPlayerCtrl2> getSavedExchangedList() {
        return savedExchangedList;
    }

    public final void setLastSquizzedPlayer(final PresidentPlayerCtrl2 lastSquizzedPlayer) {
        this.lastSquizzedPlayer = lastSquizzedPlayer;
    }

    public final PresidentPlayerCtrl2 getLastSquizzedPlayer() {
        return lastSquizzedPlayer;
    }

    /**
     * Replay first lowers numRound so the increment below restores it, e.g. 3 becomes 2 then 3
     * again, and refills the exchanged list from the replay copy; a normal round instead refreshes
     * that copy and ends one higher.
     */
    public final void startNewRound(final PresidentPlayerCtrl2 dealer) {
        gameStat.reset();
        this.dealer = dealer;
        foldNum = 0;

        if (isReplayMode) {
            --numRound;
            finished = false;
            playerExchangedList.clear();
            playerExchangedList.addAll(playerExchangedListForReplay);
        } else {
            playerExchangedListForReplay.clear();
            playerExchangedListForReplay.addAll(playerExchangedList);
        }

        // gameStat was reset above, so this mark belongs to the new round. numRound is read before
        // the increment, so in normal play the check first applies as the third round starts (2 to
        // 3), when win type is 0 and nobody is listed as exchanged.
        if (numRound > 1 && gameRules.getWinType() == 0 && playerExchangedList.size() == 0) {
            gameStat.markPresidentStreakReset();
        }

        if (playerExchangedList != null) {
            // A copy, so later edits to playerExchangedList leave the saved list as it was at
            // round start.
            savedExchangedList = new LinkedList<PresidentPlayerCtrl2>(playerExchangedList);
        } else {
            savedExchangedList = null;
        }

        playerPassedLastTime.clear();

        exchangeHistory.clear();
        // Dropping the history means the next record call starts a fresh log for this round.
        foldHistory = null;

        ++numRound;

        lastSquizzedPlayer = null;
        lastTalkingPlayer = null;

        underRevolution = false;
    }

    public final PresidentGameStat getGameStat() {
        return gameStat;
    }

    public final PresidentPlayerCtrl2 getLastTalkingPlayer() {
        return lastTalkingPlayer;
    }

    public final void setLastTalkingPlayer(final PresidentPlayerCtrl2 lastTalkingPlayer) {
        this.lastTalkingPlayer = lastTalkingPlayer;
    }

    public final LinkedList<PresidentFoldSplit> getCurrentFold() {
        return currentFold;
    }

    public final PresidentGameRules getGameRules() {
        return gameRules;
    }

    public final int getCurrentState() {
        return currentState;
    }

    public final void setCurrentState(final int currentState) {
        this.currentState = currentState;
    }

    public final void setFinished(final boolean finished) {
        this.finished = finished;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final StringBuilder getFoldHistory() {
        ensureFoldHistory();
        return foldHistory;
    }

    public final boolean isUnderRevolution() {
        return underRevolution;
    }

    public final LinkedList<PresidentPlayerCtrl2> getPlayerPassedLastTime() {
        return playerPassedLastTime;
    }

    /**
     * Each call flips the state, so the second call of a pair is logged as a counter revolution. A
     * null player marks a simulated revolution and records no per-player stat. Otherwise the flag
     * passed is whether the player is the human.
     */
    public final void toggleRevolution(final PresidentPlayerCtrl2 player) {
        // Needed because startNewRound may have left the history null.
        ensureFoldHistory();
        underRevolution = !underRevolution;
        if (underRevolution) {
            foldHistory.append("\nRevolution!");
            if (player != null) {
                gameStat.recordRevolution(!player.isAi());
            }
        } else {
            foldHistory.append("\nCounterRevolution!");
            if (player != null) {
                gameStat.recordCounterRevolution(!player.isAi());
            }
        }

        // Runs whether this call was a revolution or a counter revolution, after the log line.
        if (player == null) {
            gameStat.markSimulatedRevolution();
        }

    }

    public final void markFinished(final PresidentPlayerCtrl2 player) {
        ensureFoldHistory();
        // Uses equals through contains, so marking a player twice logs once and keeps the first
        // position.
        if (!roundFinishOrder.contains(player)) {
            foldHistory.append("\n").append(player.getPlayer().getShortName()).append(" finished");
            roundFinishOrder.add(player);
        }
    }

    public final void markForcedLast(final PresidentPlayerCtrl2 player) {
        ensureFoldHistory();
        // Same once-only rule as markFinished; the list is not cleared by startNewRound or
        // resetFold.
        if (!forcedLoosers.contains(player)) {
            foldHistory.append("\n").append(player.getPlayer().getShortName()).append(" forced last");
            forcedLoosers.add(player);
        }
    }

    public final LinkedList<PresidentPlayerCtrl2> getForcedLoosers() {
        return forcedLoosers;
    }

    public final LinkedList<PresidentPlayerCtrl2> getRoundFinishOrder() {
        return roundFinishOrder;
    }

    public final LinkedList<PresidentPlayerCtrl2> getPlayerPassedThisRound() {
        return playerPassedThisRound;
    }

    /**
     * Adds to both pass lists, each at most once, so repeated passes by one player leave single
     * entries.
     */
    public final void addPassedPlayer(final PresidentPlayerCtrl2 passedPlayer) {
        if (!playerPassedThisRound.contains(passedPlayer)) {
            playerPassedThisRound.add(passedPlayer);
        }
        if (!playerPassedLastTime.contains(passedPlayer)) {
            playerPassedLastTime.add(passedPlayer);
        }
    }

    public final void removePassedLastTime(final PresidentPlayerCtrl2 player) {
        playerPassedLastTime.remove(player);
    }

    /**
     * Entries pile up until startNewRound clears them.
     */
    public final void addExchange(final PlayerInfo from, final PlayerInfo to, final List<PresidentCard> cards) {
        exchangeHistory.add(new ExchangeHistory(from, to, cards));
    }

    public final List<ExchangeHistory> getExchangeHistory() {
        return exchangeHistory;
    }

    public final void recordPlay(final PlayerInfo playerInfo, final AdvicePlayedCards play, final boolean outPass,
            final boolean skipPass, final boolean apPass, final boolean revolution) {
        ensureFoldHistory();
        // A fold number is opened only when the fold holds exactly one split and this play is not
        // a pass, so the heading appears when this is called right after the first split is added
        // to currentFold.
        if (currentFold.size() == 1 && !play.isEmpty()) {
            ++foldNum;
            foldHistory.append("\nFoldStart - ").append(foldNum);
        }
        foldHistory.append("\n").append(playerInfo.getShortName()).append(" ");
        if (play.isEmpty()) {
            foldHistory.append("pass");
            // Only the first true flag is shown, checked in the order out, skip, ap; e.g. outPass
            // and skipPass both true log pass (o).
            if (outPass) {
                foldHistory.append(" (o)");
            } else if (skipPass) {
                foldHistory.append(" (s)");
            } else if (apPass) {
                foldHistory.append(" (ap)");
            }
        } else {
            foldHistory.append(PresidentCard.toDisplayString(play.getCards())).append(" - ")
                    .append(play.getAdvice().toString());
            if (revolution) {
                foldHistory.append(" (rev)");
            }
        }
    }

    public final void setReplayMode(final boolean isReplayMode) {
        this.isReplayMode = isReplayMode;
    }

    public final boolean isReplayMode() {
        return isReplayMode;
    }

    /**
     * Lazy creation lets record calls run before any fold starts and after startNewRound drops the
     * history.
     */
    private void ensureFoldHistory() {
        if (foldHistory == null) {
            foldHistory = new StringBuilder(200);
        }
    }

    /**
     * Replaces any earlier hand history, one line per player from its toString.
     */
    public final void recordHandHistory(List<PresidentPlayerCtrl2> playerList) {
        handHistory = new StringBuilder(playerList.size() * 30);
        handHistory.append("\nHandHistory : ");
        for (PresidentPlayerCtrl2 player : playerList) {
            handHistory.append("\n").append(player.getPlayer().toString());
        }
        handHistory.append("\n\n");
    }

    /**
     * Sections go in a fixed order: rules with game time, hand history if recorded, exchanges,
     * dealer if set, fold history, then hands still holding cards and the rankings.
     */
    public final void appendGameLog(final long gameTime, final StringBuilder result, final PresidentPointManager pointManager) {
        result.append("\nGame Rules : ");
        result.append(gameTime);
        gameRules.appendDescription(result);
        if (handHistory != null) {
            result.append("\n");
            result.append(handHistory);
        }

        result.append("\n\nExchange History :");
        for (ExchangeHistory exHistory : exchangeHistory) {
            exHistory.appendTo(result);
        }

        if (dealer != null) {
            result.append("\n\nDealer : ");
            result.append(dealer.getPlayer().getShortName());
        }

        result.append("\n\nFold History :");
        // With nothing recorded this round the history is null and StringBuilder appends the text
        // null.
        result.append(foldHistory);
        result.append("\n-------------------------\n\nStill in hands :");
        // Lists players from the constructor's copy whose hands are not empty.
        for (final PresidentPlayerCtrl2 player : playerList) {
            if (!player.getPlayer().getHand().isEmpty()) {
                result.append(player.getPlayer().getShortName());
                result.append(" : ");
                result.append(PresidentCard.toDisplayString(player.getPlayer().getHand()));
                result.append("\n");
            }
        }

        List<PresidentGameRound> gameRoundList = pointManager.getGameRoundList();
        // Previous positions need two rounds in the point manager; the last entry is the current
        // round and the one before it the previous.
        if (gameRoundList.size() > 1) {
            result.append("\n\nPrevious Positions :");
            PresidentGameRound previousGameRound = gameRoundList.get(gameRoundList.size() - 2);
            previousGameRound.appendRanking(result);
        }

        if (gameRoundList.size() > 0) {
            result.append("\n\nResult Positions :");
            PresidentGameRound currentGameRound = gameRoundList.get(gameRoundList.size() - 1);
            currentGameRound.appendRanking(result);
        }
    }
}
