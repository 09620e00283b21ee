/*
 * Drives the on-screen flow of a President card game inside an Android fragment. It turns
 * controller state into player zones, the south hand of card views, a fold zone and an action bar,
 * and it moves play forward by posting delayed messages to a main-looper Handler that it handles
 * itself. Every step (start, AI turn, human play or pass, trick end, exchanges, round end) is an
 * arg1 code under one message "what", so resumeGame can drop the whole queue and repost the one
 * step that matches the saved state. Human input arrives through onCardClicked and through
 * action-bar buttons that carry these codes, while awaitingHuman, exchanging and selectedCards
 * keep the human's turn alive between those calls. Layout, delays and help messages come from
 * activity preferences, and canPlay gates every message while the view is inactive or paused.
 */
package com.mivorix.andr.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavik.library.common.ActionUtils;
import com.valtavik.library.common.ads.AdManager;
import com.valtavik.library.view.ScreenUtils;
import com.valtavik.library.view.ViewUtils;
import com.valtavik.president.ctrl.MoveRules;
import com.valtavik.president.ctrl.MoveRules2;
import com.valtavik.president.ctrl.PresidentGameCtrl;
import com.valtavik.president.ctrl.PresidentPlayerCtrl2;
import com.valtavik.president.model.AdvicePlayedCards;
import com.valtavik.president.model.AdvicePokerPlayedCards;
import com.valtavik.president.model.CardMove;
import com.valtavik.president.model.PresidentCard;
import com.valtavik.president.model.PresidentCardPackage;
import com.valtavik.president.model.PresidentFoldSplit;
import com.valtavik.president.model.PresidentGameContext;
import com.valtavik.president.model.PresidentGameRound;
import com.mivorix.andr.AbstractPresidentApplication;
import com.mivorix.andr.PresidentActivity;
import com.mivorix.andr.PresidentFragment;
import com.mivorix.andr.R;
import com.mivorix.andr.async.AsyncUtils;
import com.mivorix.andr.async.PlayerLabels;
import com.mivorix.andr.social.PresidentAchievements;
import com.mivorix.andr.view.dialog.PauseMenuDialog;
import com.mivorix.andr.view.dialog.RoundScoreDialog;
import com.mivorix.andr.view.gesture.PanelListener;
import com.mivorix.andr.view.gesture.SwipeGestureHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own Handler.Callback, so every posted game step ends up in handleMessage on the main
 * thread, one at a time, in posting order subject to each message's delay.
 */
public final class PresidentGameView implements Handler.Callback {
  /** "what" of every game action message; the action itself is in arg1 **/
  private static final int MSG_GAME_ACTION = 9999;

  /**
   * Action codes carried in arg1. Each value is distinct so the switch in handleMessage can route
   * it. The same codes are also passed to the south action bar with each button it shows.
   */
  private static final int MSG_PLAYER_PLAYS = 1;
  private static final int MSG_START_GAME = 2;
  private static final int MSG_SHOW_PLAYER_MESSAGE = 3;
  private static final int MSG_PLAY_HUMAN = 4;
  private static final int MSG_HUMAN_PASS = 5;
  private static final int MSG_NEXT_ROUND = 6;
  private static final int MSG_SHOW_ROUND_END = 7;
  private static final int MSG_FAST_ROUND_END = 8;
  private static final int MSG_END_ROUND = 9;
  private static final int MSG_GIVE_BEST_CARDS = 10;
  private static final int MSG_GIVE_WORST_CARDS = 11;
  private static final int MSG_PROCESS_HUMAN_TURN = 12;
  private static final int MSG_TRICK_END = 13;
  private static final int MSG_SWEEP_TABLE = 14;

  /**
   * Display width and height, captured by layoutTable each time the table is laid out.
   */
  private Point screenSize;

  /**
   * Bound to the main looper with this class as its callback, so delayed steps run on the UI
   * thread whatever thread posted them.
   */
  private final Handler handler = new Handler(Looper.getMainLooper(), this);

  /**
   * Preference keys for one-time help messages. Each is read with a default of true and set to
   * false once its message has been shown at help level 0.
   */
  private static final String pref_firstMustPlay = "first_MustPlay_";
  private static final String pref_firstNoExchange = "first_NoExchange_";
  private static final String pref_firstSquizzed = "first_Squizzed_";
  private static final String pref_firstEqualOrPass = "first_EqualOrPass_";

  public PauseMenuDialog pauseMenu;

  /** fast mode is set when the human player chose to finish the round **/
  private boolean fastMode;

  private Fragment fragment;
  /**
   * One PlayerView per controller, filled by createPlayerViews. Most methods index it directly, so
   * createPlayerViews must have run first, either through MSG_START_GAME or through resumeGame.
   */
  private Map<PresidentPlayerCtrl2, PlayerView> playerViews;

  private PresidentGameCtrl gameCtrl;

  private boolean debugOpponents;

  /**
   * Card views the human has raised, in click order. The first entry is the animation origin in
   * playCards, and deselectAllCards empties the list after each play or exchange.
   */
  private List<CardView> selectedCards = new ArrayList<CardView>(5);

  private IngameNotification messagePopup;

  private Dialog dialog;

  /**
   * True only while the human's play options are on screen. passHumanTurn and playHumanCards clear
   * it before acting and return at once when it is already false, so a second click or a stale
   * message cannot play twice.
   */
  private boolean awaitingHuman;

  private PanelListener gameListener;
  private SwipeGestureHandler carpetTouchListener;

  /**
   * True while the human picks cards to give back in an exchange. onCardClicked uses it to send
   * clicks to the exchange selection when awaitingHuman is false.
   */
  private boolean exchanging;
  /** indicates that the human player leads the trick **/
  boolean isLeadingPlay;
  /** valid moves for the human player **/
  List<CardMove> possibleMoves;

  /**
   * Wall-clock start of the current timed span, where 0 means no span is open. markStartTime opens
   * a span and accumulateTime adds the elapsed span to the controller's game duration.
   */
  private long turnStartMillis;

  /** the game view is active **/
  private boolean active;

  /**
   * Only stores references and builds the listeners. No controller listener is registered until
   * startGame or resumeGame, one of which must be called next.
   */
  public PresidentGameView(Fragment frag, PresidentGameCtrl gameCtrl) {
    super();
    fragment = frag;
    this.gameCtrl = gameCtrl;
    gameListener = new PanelListener(this);
    playerViews = new HashMap<PresidentPlayerCtrl2, PlayerView>(7);
    carpetTouchListener = new SwipeGestureHandler(this);
    AdManager.loadInterstitial(frag.getActivity());
  }

  /**
   * Send a game action message
   */
  protected void sendGameMessage(int arg1, int arg2) {
    // arg1 is the action code and arg2 a seat index or flag. The message goes to the end of the
    // handler queue with no delay.
    if (handler != null) {
      Message msg = handler.obtainMessage(MSG_GAME_ACTION, arg1, arg2);
      handler.sendMessage(msg);
    }
  }

  /**
   * Despite the parameter name, what becomes arg1, the action code. The message "what" is always
   * MSG_GAME_ACTION, so removeMessages can clear every pending step at once. A delay of 1 ms, as
   * used by startGame and resumeGame, defers the step until after the current call chain returns.
   */
  public void sendGameMessageDelayed(int what, int arg2, long delay) {
    if (handler != null) {
      Message msg = handler.obtainMessage(MSG_GAME_ACTION, what, arg2);
      handler.sendMessageDelayed(msg, delay);
    }
  }

  /**
   * Entry point for a new game. It registers the listener, picks the dealer and sizes the table,
   * then posts MSG_START_GAME, whose handler creates the player views and deals. The message runs
   * only after this method returns, so the sizes from layoutTable are already in place.
   */
  public void startGame() {
    active = true;
    refreshActivity();
    gameCtrl.addListener(gameListener);
    gameCtrl.selectDealer();
    layoutTable();
    debugOpponents = isDebugOpponents();
    if (debugOpponents) {
      // When the opponents' cards are shown, the game statistics are marked to record that the
      // cards were visible.
      gameCtrl.getGameContext().getGameStat().markCardsShown();
    }
    sendGameMessageDelayed(MSG_START_GAME, -1, 1);
    // Analytics failures are only logged, so a tracking problem does not stop the game from
    // starting.
    try {
      AbstractPresidentApplication application = getActivity().getPresidentApplication();
      application.trackEvent();
      getGameModeName(gameCtrl);
    } catch (Exception e) {
      Log.w("PresGameView", "Cannot send game created event", e);
    }
  }

  /**
   * Maps win types 0 to 3 to a label. The first three append the controller list size: a list of 4
   * under win type 2 gives CardNumber_4, while type 3 gives Poker with no count. A null controller
   * or any other win type gives None.
   */
  public static String getGameModeName(PresidentGameCtrl gameCtrl) {
    if (gameCtrl != null) {
      int opponentCount = gameCtrl.getCtrlList().size();
      switch (gameCtrl.getGameRules().getWinType()) {
        case 0:
          return "Classic_" + opponentCount;
        case 1:
          return "CardValue_" + opponentCount;
        case 2:
          return "CardNumber_" + opponentCount;
        case 3:
          return "Poker";
        default:
          break;
      }
    }
    return "None";
  }

  /**
   * Indicates that the activity is paused or resumed
   */
  public void setActive(boolean active) {
    // Any open dialog is cancelled on both pause and resume. On pause, the open time span is added
    // to the game duration and turnStartMillis is then zeroed, so markStartTime starts a fresh
    // span on resume. Player messages and highlights are also cleared.
    this.active = active;
    if (dialog != null) {
      dialog.cancel();
    }

    if (!active) {
      accumulateTime(false);
      turnStartMillis = 0;

      resetPlayerViews();
      dismissMessage();
    }
  }

  /**
   * Gives the south player zone its share of the screen height, using two integer resources.
   * Example: a screen height of 1920, fullscreen off (margin 20), and a weight of 3 out of a sum
   * of 10 give (1920 - 20) * 3 / 10 = 570 px.
   */
  private void layoutTable() {
    findView(R.id.CarpetView).setOnTouchListener(carpetTouchListener);

    final float southWeight = getActivity().getResources().getInteger(R.integer.south_zone_weight);
    final float carpetViewWeightSum =
        getActivity().getResources().getInteger(R.integer.carpet_view_weightsum);

    final View southPlayerZoneView = findView(R.id.SouthPlayerZone);
    final ViewGroup.LayoutParams southParams = southPlayerZoneView.getLayoutParams();
    int screenHeight = ViewUtils.getScreenHeight(getActivity());
    // The fullscreen preference defaults to true above DONUT. In fullscreen no margin is
    // subtracted; otherwise 20 px is held back.
    float margin = (getActivity().getBooleanPref("fullscreen", Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) ? 0.0F : 20.0F);
    southParams.height = (int) ((screenHeight - margin) * southWeight / carpetViewWeightSum);
    southPlayerZoneView.setLayoutParams(southParams);
    screenSize =
        new Point(ViewUtils.getScreenWidth(getActivity()),
            ViewUtils.getScreenHeight(getActivity()));
  }

  /**
   * Adds the time since turnStartMillis to the controller. With writeSave true the span restarts
   * at the current time, so the same time is not counted twice. With false, the caller zeroes
   * turnStartMillis itself, as setActive does. Nothing happens when no span is open.
   */
  private void accumulateTime(boolean writeSave) {
    if (turnStartMillis != 0) {
      final long currentTimeMillis = System.currentTimeMillis();
      gameCtrl.addGameDuration(currentTimeMillis - turnStartMillis);
      if (writeSave) {
        turnStartMillis = System.currentTimeMillis();
      }
    }
  }

  /**
   * Restores the whole view from controller state. With skipSetup false it rebuilds the table, the
   * player views and the hand, and drops every queued game message before reposting exactly one
   * next step from the state checks below. With skipSetup true, only the revolution view, the
   * debug card display and that state dispatch run.
   */
  public void resumeGame(boolean skipSetup) {
    active = true;
    if (getActivity() == null) {
      return;
    }
    if (!skipSetup) {
      refreshActivity();
      ((PresidentFragment) fragment).scheduleActivityTask();

      layoutTable();
      if (!gameCtrl.isDebugGame()) {
        gameCtrl.setDbAdapter(getActivity().getStatsDb());
      }
      markStartTime();

      // Clearing all MSG_GAME_ACTION messages prevents a step queued before the pause from running
      // alongside the one posted below.
      if (handler != null) {
        handler.removeMessages(MSG_GAME_ACTION);
      }
      gameCtrl.addListener(gameListener);
      debugOpponents = isDebugOpponents();
      // Labels are assigned by list position, so position 0, which getHumanPlayer treats as the
      // human, gets the label for index 0.
      int index = 0;
      for (PresidentPlayerCtrl2 ctrl : gameCtrl.getCtrlList()) {
        ctrl.setNameRes(PlayerLabels.getPlayerStringRes(index++));
      }
      createPlayerViews();
      if (!gameCtrl.getPointManager().getGameRoundList().isEmpty()) {
        updatePlayerNames();
      }
      layoutPlayingCards();
      markStartTime();
      deselectAllCards();
      // While the pause menu is open, resuming stops here after restoring it. The state
      // dispatch below is skipped.
      if (isPauseMenuShowing()) {
        if (pauseMenu != null) {
          pauseMenu.setDragOffset(-1);
        }
        return;
      }
    }
    updateRevolutionView();
    // If the debug-opponents preference changed while the view was away, each zone is switched to
    // show or hide its cards to match.
    final boolean setDebugOpponents = isDebugOpponents();
    if (debugOpponents != setDebugOpponents) {
      debugOpponents = setDebugOpponents;
      for (PresidentPlayerCtrl2 ctrl : gameCtrl.getCtrlList()) {
        if (debugOpponents) {
          playerViews.get(ctrl).showCards(ctrl);
        } else {
          playerViews.get(ctrl).hideCards();
        }
      }
    }

    if (debugOpponents) {
      gameCtrl.getGameContext().getGameStat().markCardsShown();
    }
    final PresidentGameCtrl ctrl = gameCtrl;
    final PresidentGameContext gameContext = ctrl.getGameContext();
    // Dispatch on the saved state. A finished game reopens the score dialog. A waiting or ended
    // round shows or refreshes the score panel. Play resumes either the next player's turn or the
    // pending trick end. Exchange resumes the exchange loop. Any other state deals a new round.
    if (gameContext.getCurrentState() == PresidentGameContext.STATE_FINISHED) {
      dialog = new RoundScoreDialog(getActivity(), this);
      dialog.show();
    } else if (gameContext.getCurrentState() == PresidentGameContext.STATE_WAITING
        || ctrl.isRoundEnded()) {
      // round ended
      final PresScorePanel scoreView = getScorePanel();
      if (scoreView != null && scoreView.getVisibility() == View.VISIBLE) {
        scoreView.refresh();
      } else {
        showRoundEnd(false, true);
      }
    } else if (gameContext.getCurrentState() == PresidentGameContext.STATE_PLAY) {
      PresScorePanel scoreView = getScorePanel();
      if (scoreView != null) {
        scoreView.setVisibility(View.GONE);
      }
      for (PresidentPlayerCtrl2 player : ctrl.getCtrlList()) {
        updatePlayerState(player);
      }
      showFirstPlayerMarker();
      // An end condition of STATE_INIT means the trick is still open: the fold and the pass
      // messages are redrawn, the player of the last split is highlighted, and the next player's
      // turn is posted. Otherwise the trick is already decided, so only the fold is redrawn and
      // MSG_TRICK_END is posted to finish it.
      if (gameCtrl.getEndCondition() == PresidentGameContext.STATE_INIT) {
        final LinkedList<PresidentFoldSplit> curFold = gameContext.getCurrentFold();
        PresidentPlayerCtrl2 nextPlayer = ctrl.getNextPlayerToPlay();
        if (!curFold.isEmpty()) {
          FoldZoneView foldView = getFoldZoneView();
          if (foldView != null) {
            foldView.showSplits(curFold);
          }
          // The last split in the fold identifies the player who is currently leading the trick,
          // and that player gets the leader background below.
          PresidentPlayerCtrl2 lastTrickWinner = gameCtrl.findPlayer(curFold.getLast().getPlayer());
          for (PresidentPlayerCtrl2 p : gameContext.getPlayerPassedLastTime()) {
            playerViews.get(p).showMessage(getActivity().getText(R.string.pass), true);
          }
          highlightLeader(lastTrickWinner);
        }
        // The seat is the controller index. handleMessage turns it back into a player with
        // getPlayerAt.
        sendGameMessageDelayed(MSG_PLAYER_PLAYS, getPlayerSeat(nextPlayer), 1);
      } else {
        final LinkedList<PresidentFoldSplit> curFold = gameContext.getCurrentFold();
        PresidentPlayerCtrl2 nextPlayer = ctrl.getNextPlayerToPlay();
        if (!curFold.isEmpty()) {
          FoldZoneView foldView = getFoldZoneView();
          if (foldView != null) {
            foldView.showSplits(curFold);
          }
        }
        sendGameMessageDelayed(MSG_TRICK_END, ctrl.indexOfPlayer(nextPlayer), 1);
      }
    } else if (gameContext.getCurrentState() == PresidentGameContext.STATE_EXCHANGE) {
      // start of round
      updatePlayerScores();
      sendGameMessageDelayed(MSG_PROCESS_HUMAN_TURN, -1, 1);
    } else {
      restartRound(false);
    }
  }

  /**
   * Applies in poker mode only. It shows the playerFirst view on the first player of the previous
   * round's order and hides it for everyone else. In replay mode the second-to-last round is used,
   * otherwise the last one. With too few rounds, no marker is changed.
   */
  private void showFirstPlayerMarker() {
    if (gameCtrl.getGameRules().isPokerMode()) {
      PresidentGameRound previousRound = null;
      if (gameCtrl.getGameContext().isReplayMode()) {
        if (gameCtrl.getPointManager().getGameRoundList().size() > 1) {
          previousRound =
              gameCtrl.getPointManager().getGameRoundList()
                  .get(gameCtrl.getPointManager().getGameRoundList().size() - 2);
        }
      } else if (!gameCtrl.getPointManager().getGameRoundList().isEmpty()) {
        previousRound = gameCtrl.getPointManager().getGameRoundList().getLast();
      }
      if (previousRound != null) {
        PresidentPlayerCtrl2 losePlayer = previousRound.getPlayerOrder().getFirst();
        for (PresidentPlayerCtrl2 ctrl : gameCtrl.getCtrlList()) {
          if (ctrl == losePlayer) {
            playerViews.get(ctrl).findViewById(R.id.playerFirst).setVisibility(View.VISIBLE);
          } else {
            playerViews.get(ctrl).findViewById(R.id.playerFirst).setVisibility(View.GONE);
          }
        }
      }
    }
  }

  /**
   * Shows each player's standing before a round. For win type 0 the label is the role for the
   * player's position in the chosen previous round's order, for example PlayerLabels' role for
   * position 0 of 5. For other win types the label is the total score, minus the last round's
   * score in replay mode, so a total of 42 with 10 from the last round shows 32.
   */
  private void updatePlayerScores() {
    int winType = gameCtrl.getGameRules().getWinType();
    if (winType == 0) {
      PresidentGameRound previousRound = null;
      if (gameCtrl.getGameContext().isReplayMode()) {
        if (gameCtrl.getPointManager().getGameRoundList().size() > 1) {
          previousRound =
              gameCtrl.getPointManager().getGameRoundList()
                  .get(gameCtrl.getPointManager().getGameRoundList().size() - 2);
        }
      } else if (!gameCtrl.getPointManager().getGameRoundList().isEmpty()) {
        previousRound = gameCtrl.getPointManager().getGameRoundList().getLast();
      }

      if (previousRound != null) {
        List<PresidentPlayerCtrl2> pointList =
            previousRound
                .getPlayerOrder();
        for (PresidentPlayerCtrl2 p : pointList) {
          int index = pointList.indexOf(p);

          playerViews.get(p).setRank(
              PlayerLabels.getRoleLabel(getActivity(), index, gameCtrl
                  .getCtrlList().size()),
              false);
        }
      }
    } else if (gameCtrl.getGameRules().getWinType() != 0) {
      PresidentGameRound previousRound = null;
      if (!gameCtrl.getPointManager().getGameRoundList().isEmpty()
          && gameCtrl.getGameContext().isReplayMode()) {
        previousRound = gameCtrl.getPointManager().getGameRoundList().getLast();
      }
      for (PresidentPlayerCtrl2 p : gameCtrl.getCtrlList()) {
        int roundScore = gameCtrl.getPointManager().getScore(p);
        if (previousRound != null) {
          roundScore -= previousRound.getScore(p);
        }
        playerViews.get(p).setRank(String.format("%d", roundScore), false);
      }
    }
  }

  private void updatePlayerNames() {
    for (PresidentPlayerCtrl2 ctrl : gameCtrl.getCtrlList()) {
      final PlayerView playerZone = playerViews.get(ctrl);
      playerZone.getNameView().setText(PlayerLabels.getPlayerName(playerZone.getContext(), ctrl));
    }
  }

  /**
   * In poker mode, the fold zone's top margin is replaced from a dimension resource before the
   * views are bound. Each controller i is bound with rotateLimit = count - 1; for example, 4
   * players bind seats 0 to 3 with a limit of 3.
   */
  private void createPlayerViews() {
    if (gameCtrl.getGameRules().isPokerMode()) {
      ViewGroup.MarginLayoutParams foldLayout =
          (ViewGroup.MarginLayoutParams) getFoldZoneView().getLayoutParams();
      foldLayout.topMargin =
          getActivity().getResources().getDimensionPixelSize(R.dimen.fold_zone_poker_margin_top);
      getFoldZoneView().setLayoutParams(foldLayout);
    }
    final int rotateLimit = gameCtrl.getCtrlList().size() - 1;
    for (int i = 0; i < 1 + rotateLimit; i++) {
      PresidentPlayerCtrl2 ctrl = gameCtrl.getCtrlList().get(i);
      PlayerView playerZone = PlayerView.bind(getActivity(), ctrl, i, rotateLimit, debugOpponents);
      playerViews.put(ctrl, playerZone);
      playerZone.hideMessage(true);
    }

    // The IHMDisableArrows preference hides both arrow views beside the fold. Otherwise their
    // images are picked by the rules' clockwise flag.
    if (getActivity().getBooleanPref("IHMDisableArrows", false)) {
      findView(R.id.foldArrowLeft).setVisibility(View.GONE);
      findView(R.id.foldArrowRight).setVisibility(View.GONE);
    } else {
      if (gameCtrl.getGameContext().getGameRules().isClockWise()) {
        ((ImageView) findView(R.id.foldArrowLeft)).setImageResource(R.drawable.arrow_left_top);
        ((ImageView) findView(R.id.foldArrowRight)).setImageResource(R.drawable.arrow_right_bottom);
      } else {
        ((ImageView) findView(R.id.foldArrowLeft)).setImageResource(R.drawable.arrow_left_bottom);
        ((ImageView) findView(R.id.foldArrowRight)).setImageResource(R.drawable.arrow_right_top);
      }
    }
  }

  /**
   * Sets one of three backgrounds. The given player gets the leader background, players already in
   * the round finish order get the finished background, and everyone else is reset. A null
   * argument matches no one.
   */
  private void highlightLeader(PresidentPlayerCtrl2 trickWinner) {
    for (PresidentPlayerCtrl2 p : gameCtrl.getCtrlList()) {
      if (p == trickWinner) {
        playerViews.get(p).setBackgroundResource(R.drawable.leader_background);
      } else if (gameCtrl.getGameContext().getRoundFinishOrder().contains(p)) {
        playerViews.get(p).setFinishedBackground();
      } else {
        playerViews.get(p).refreshBackground();
      }
    }
  }

  /**
   * Deals and opens a new round. Replay needs a valid saved deck for the current card count; if
   * there is none, a toast is shown and a normal deal is made. The state is set to STATE_EXCHANGE
   * before MSG_PROCESS_HUMAN_TURN is posted, because processHumanTurn returns at once in any other
   * state.
   */
  private void restartRound(boolean enableReplay) {
    if (!canPlay()) {
      return;
    }

    if (enableReplay
        && !gameCtrl.getCardPackage().hasValidSave(gameCtrl.getGameRules().getNumCards())) {
      Toast.makeText(getActivity(), R.string.cannot_replay, Toast.LENGTH_SHORT).show();
      enableReplay = false;
    }
    gameCtrl.getGameContext().setReplayMode(enableReplay);
    getFoldZoneView().clearViews();
    // The dealer is chosen before dealing, and the revolution token and table background are
    // refreshed from the context before the new hands are drawn.
    gameCtrl.selectDealer();
    updateRevolutionView();
    gameCtrl.dealCards();
    for (PresidentPlayerCtrl2 ctrl : gameCtrl.getCtrlList()) {
      updatePlayerState(ctrl);
    }
    showFirstPlayerMarker();
    gameCtrl.getGameContext().setCurrentState(PresidentGameContext.STATE_EXCHANGE);
    layoutPlayingCards();
    updatePlayerNames();
    updatePlayerScores();
    for (PresidentPlayerCtrl2 ctrl : gameCtrl.getCtrlList()) {
      clearPlayerHighlight(ctrl);
      if (debugOpponents) {
        playerViews.get(ctrl).showCards(ctrl);
      }
    }

    sendGameMessageDelayed(MSG_PROCESS_HUMAN_TURN, -1, 1);
  }

  /**
   * Closes the exchange phase. It refreshes the hand counts and the human hand, hides the action
   * bar and switches to STATE_PLAY. It then calls the controller's finishRound and posts the first
   * turn to the player after the dealer at a quarter of the card delay, for example 150 ms with
   * the default 600.
   */
  private void sweepTableToFold() {
    final FoldZoneView foldView = getFoldZoneView();
    if (foldView == null) {
      return;
    }

    dismissMessage();
    for (PresidentPlayerCtrl2 player : gameCtrl.getCtrlList()) {
      // Here seat holds the hand size, which is passed to setPlayerCardCount as the count to
      // display.
      int seat = player.getPlayer().getHandSize();
      setPlayerCardCount(player, seat);
    }
    layoutPlayingCards();
    getSouthActionBar().setVisibility(View.GONE);

    gameCtrl.getGameContext().setCurrentState(PresidentGameContext.STATE_PLAY);
    foldView.showSplits(gameCtrl.getGameContext().getCurrentFold());
    deselectAllCards();

    gameCtrl.finishRound();
    // send position for first player to play
    sendGameMessageDelayed(MSG_PLAYER_PLAYS,
        getPlayerSeat(gameCtrl.nextPlayer(gameCtrl.getDealer())), getCardDelay() / 4);

  }

  private FoldZoneView getFoldZoneView() {
    return ((FoldZoneView) findView(R.id.FoldZone));
  }

  private SouthActionBar getSouthActionBar() {
    return ((SouthActionBar) findView(R.id.SouthActionBar));
  }

  private ViewGroup getPlayerPlayingZone() {
    return ((ViewGroup) findView(R.id.SouthPlayerPlayingZone));
  }

  /**
   * Seat numbers are controller indices, the form every MSG_PLAYER_PLAYS and MSG_TRICK_END message
   * carries in arg2.
   */
  private int getPlayerSeat(PresidentPlayerCtrl2 player) {
    return gameCtrl.indexOfPlayer(player);
  }

  /**
   * A positive count shows the badge: the red style when exactly one card is left, the normal
   * style otherwise. Zero or a negative count hides the badge.
   */
  private void setPlayerCardCount(PresidentPlayerCtrl2 player, int seat) {
    PlayerView playerView = playerViews.get(player);
    TextView handView = playerView.getHandView();
    if (seat > 0) {
      handView.setVisibility(View.VISIBLE);
      handView.setText(Integer.toString(seat));
      if (seat == 1) {
        handView.setTextColor(ViewUtils.getColorCompat(playerView.getContext(),
            R.color.handRedColor));
        handView.setBackgroundResource(R.drawable.hand_red_cursor);
      } else {
        handView.setTextColor(ViewUtils.getColorCompat(playerView.getContext(),
            R.color.handNormalColor));
        handView.setBackgroundResource(R.drawable.hand_cursor);
      }
    } else {
      playerView.getHandView().setVisibility(View.GONE);
    }
  }

  private ViewGroup getPlayerContainer(PresidentPlayerCtrl2 ctrl) {
    return playerViews.get(ctrl);
  }

  /** arrange the playing zone to fully show all the cards **/
  private void layoutPlayingCards() {
    // Rebuilds the human hand from controller list position 0. It sorts a copy of the hand and
    // computes card size and positions into a LayoutMetrics. It then reuses existing CardViews by
    // index, removing extra views from the front so the count matches. Each card gets three top
    // margins, so selecting, enabling and disabling can move it without a new layout pass.
    FrameLayout playZone = (FrameLayout) findView(R.id.SouthPlayerPlayingZone);
    if (playZone == null) {
      return;
    }
    final PresidentPlayerCtrl2 playerCtrl = gameCtrl.getCtrlList().get(0);
    final int cardNum = playerCtrl.getPlayer().getHand().size();

    List<PresidentCard> cardList = new ArrayList<PresidentCard>(playerCtrl.getPlayer().getHand());
    if (gameCtrl.getGameRules().isPokerMode()) {
      // Poker mode sorts with MoveRules' card order; other modes use MoveRules2.orderFor(false).
      Collections.sort(cardList, MoveRules.getCardOrder());
    } else {
      Collections.sort(cardList, MoveRules2.orderFor(false));
    }

    final LayoutMetrics lm = new LayoutMetrics();

    final ViewGroup hostView = ((ViewGroup) playZone.getParent());
    // limit the card width
    if (cardNum != 0) {
      final Context ctx = hostView.getContext();

      lm.maxCardWidth = ViewUtils.dpToPx(ctx, 155);
      final DisplayMetrics metrics = ctx.getApplicationContext().getResources().getDisplayMetrics();

      // Cards per line are 9 in landscape. In portrait the limit is 8, reduced by 2 below 1100 px
      // of width and by 1 below 1300 px, so a 1080 px portrait screen allows 6.
      if (ScreenUtils.isLandscape(ctx)) {
        lm.maxCardsPerLine = 9;
      } else {
        lm.maxCardsPerLine = 8;
        if (metrics.widthPixels < 1100) {
          lm.maxCardsPerLine = lm.maxCardsPerLine - 2;
        } else if (metrics.widthPixels < 1300) {
          lm.maxCardsPerLine = lm.maxCardsPerLine - 1;
        }
      }
      // split the hand into two lines when there are too many cards
      if (cardNum > lm.maxCardsPerLine) {
        // Example: 13 cards with a limit of 6 give lineCount 2, firstLineCount 13 / 2 = 6 and
        // lastLineCount 7, so the bottom line holds the extra card.
        lm.lineCount = 2;
        lm.firstLineCount = cardNum / 2;
        lm.lastLineCount = cardNum - lm.firstLineCount;
      } else {
        lm.lastLineCount = cardNum;
        lm.lineCount = 1;
      }

      int screenWidth = metrics.widthPixels;
      int screenHeight = metrics.heightPixels;
      lm.density = metrics.density;

      lm.zoneWidth = hostView.getWidth();
      // Before the host has been measured its width reads 0, so the display width is used instead,
      // and 15 dp is then taken off each side. The height falls back in the same way, to the south
      // zone's weighted share of the display height.
      if (lm.zoneWidth == 0) {
        lm.zoneWidth = screenWidth;
      }
      lm.zoneWidth -= 2 * ViewUtils.dpToPx(ctx, 15);
      lm.zoneHeight = hostView.getHeight();
      if (lm.zoneHeight == 0) {
        int southWeight = ctx.getResources().getInteger(R.integer.south_zone_weight);
        int carpetViewWeightSum = ctx.getResources().getInteger(R.integer.carpet_view_weightsum);
        lm.zoneHeight = screenHeight * southWeight / carpetViewWeightSum;
      }

      // Screen classes from ScreenUtils adjust the maximum card width. The extra-large, large and
      // tablet cases only raise it with Math.max. The non-standard density cases other than the
      // wide one over 1400 px, and the default case, cap it with Math.min, for example at 115 px
      // in the default case.
      if (ScreenUtils.isXLargeScreen(ctx) && lm.zoneWidth > 1500) {
        if (lm.zoneWidth > 2000) {
          lm.maxCardWidth = Math.max(lm.maxCardWidth, 300);
        } else {
          lm.maxCardWidth = Math.max(lm.maxCardWidth, 200);
        }
      } else if (ScreenUtils.isLargeScreen(ctx) && lm.zoneWidth > 1750) {
        lm.maxCardWidth = Math.max(lm.maxCardWidth, 250);
      } else if (ScreenUtils.isTabletSized(ctx)) {
        lm.maxCardWidth = Math.max(lm.maxCardWidth, 100);
      } else if (ScreenUtils.isNonStandardDensityWide(ctx) && lm.zoneWidth >= 1400) {
        lm.maxCardWidth = ViewUtils.dpToPx(ctx, 75);
        lm.maxCardWidth = Math.max(lm.maxCardWidth, 250);
      } else if (ScreenUtils.isNonStandardDensityWide(ctx)) {
        if (metrics.widthPixels > 1000) {
          lm.maxCardWidth = Math.min(245, lm.maxCardWidth);
        } else {
          lm.maxCardWidth = Math.min(225, lm.maxCardWidth);
        }
      } else if (ScreenUtils.isNonStandardDensity(ctx)) {
        lm.maxCardWidth = Math.min(175, lm.maxCardWidth);
      } else {
        lm.maxCardWidth = Math.min(115, lm.maxCardWidth);
      }
      // In portrait on screens below extra-large, a bottom line longer than the per-line limit
      // shrinks the maximum width by 10%, for example from 115 to 103.
      if (!ScreenUtils.isLandscape(ctx) && !ScreenUtils.isXLargeScreen(ctx)
          && lm.lastLineCount > lm.maxCardsPerLine) {
        // avoid too big cards
        lm.maxCardWidth = (int) (lm.maxCardWidth * 0.9F);
      }
      lm.cardWidth = lm.maxCardWidth;

      if (metrics.widthPixels >= 400) {
        lm.cardWidth = Math.min(lm.cardWidth, 2 * lm.zoneWidth / lm.maxCardsPerLine);
      } else {
        lm.cardWidth = Math.min(lm.cardWidth, lm.zoneWidth / 8);
      }

      // middle index of each line
      lm.lastLineMid = 0.5F * lm.lastLineCount - 0.5F;
      // With 7 bottom cards the midpoint is 3.0, and with 6 top cards it is 2.5, so card offsets
      // are symmetric around the zone's horizontal centre.
      if (lm.lineCount > 1) {
        lm.firstLineMid = 0.5F * lm.firstLineCount - 0.5F;
      }
      lm.overlapStep = ViewUtils.dpToPx(ctx, 3);
      // The width used from here on is the smaller of the maximum and 1.75 times the zone width
      // per bottom card. For example, a 1000 px zone with 7 bottom cards gives about 250, so a 115
      // px maximum keeps 115. The height follows CardView.aspectRatio.
      lm.cardWidth = Math.min(lm.maxCardWidth, (int) (lm.zoneWidth / lm.lastLineCount * 1.75F));

      lm.cardHeight = (int) (lm.cardWidth * CardView.aspectRatio);

      // cardsSpace estimates half the span of the bottom line. The spacing is the remaining
      // half-width shared per card, capped at 25 before dp conversion. A negative result, which
      // happens when the cards already overflow the zone, is clamped to 0.
      final int cardsSpace =
          (int) ((lm.cardWidth + (lm.lastLineCount - lm.maxCardsPerLine) * lm.overlapStep)
              * lm.lastLineMid);
      lm.cardSpacing =
          ViewUtils.dpToPx(ctx, Math.min((lm.zoneWidth / 2 - cardsSpace) / lm.lastLineCount, 25));

      if (lm.cardSpacing < 0) {
        lm.cardSpacing = 0;
      }
      if (ScreenUtils.isLandscape(ctx)) {
        lm.leftOffset = ctx.getResources().getDimensionPixelSize(R.dimen.south_cards_left_offset);
      }
      lm.selectOffset = ctx.getResources().getDimensionPixelSize(R.dimen.south_cards_offset);
      lm.minOffset = ctx.getResources().getDimensionPixelSize(R.dimen.south_cards_min_offset);
      if (lm.lineCount == 1) {
        lm.minOffset = 0;
      }

      // carpetRatio splits the zone height into ninths, or eighths on a non-large landscape
      // screen. The bottom line starts four parts down, lifted by the select offset. A single line
      // is instead placed so that the card ends at the zone bottom plus a resource offset.
      int carpetRatio = 9;
      if (!ScreenUtils.isLargeScreen(ctx) && ScreenUtils.isLandscape(ctx)) {
        carpetRatio = 8;
      }

      lm.lastLineTop = -lm.selectOffset + 4 * lm.zoneHeight / carpetRatio;
      lm.firstLineTop = ViewUtils.dpToPx(ctx, 5);
      if (lm.lineCount == 1) {
        lm.lastLineTop =
            lm.zoneHeight - lm.cardHeight
                + ctx.getResources().getDimensionPixelSize(
                    R.dimen.south_zone_bottom_oneline_offset);
      }

      // Short portrait zones of 256 px or less are compressed: no minimum offset, a third of the
      // select offset, and the bottom line's top scaled to 2/5 for one line or 3/5 for two. The
      // top line moves 2 dp up.
      if (lm.zoneHeight <= 256 && !ScreenUtils.isLandscape(ctx)) {
        lm.minOffset = 0;
        lm.selectOffset = lm.selectOffset / 3;
        if (lm.lineCount == 1) {
          lm.lastLineTop = lm.lastLineTop * 2 / 5;
        } else {
          lm.lastLineTop = lm.lastLineTop * 3 / 5;
        }
        lm.firstLineTop = -ViewUtils.dpToPx(ctx, 2);
      }
    }

    int newCount = cardList.size();
    // Extra views are removed from index 0, so the remaining views are updated in place by index
    // in the loop below.
    if (playZone.getChildCount() > newCount) {
      int diff = playZone.getChildCount() - newCount;
      for (int i = 0; i < diff; i++) {
        playZone.removeViewAt(0);
      }
    }

    for (int i = 0; i < newCount; i++) {
      PresidentCard card = cardList.get(i);
      if (card != null) {
        FrameLayout.LayoutParams layoutParams;
        // special case when no cards
        if (cardNum == 0) {
          layoutParams = new FrameLayout.LayoutParams(200, 300);
        } else {
          // card belongs to the first line
          final boolean isFirstFigure = (cardNum > lm.maxCardsPerLine && i < lm.firstLineCount);

          float figureMidIndex = isFirstFigure ? lm.firstLineMid : lm.lastLineMid;
          float cardIndex = i;
          if (lm.lineCount > 1 && i >= lm.firstLineCount) {
            cardIndex -= lm.firstLineCount;
          }

          // Horizontal offset from the middle of the line. Each step is the card width, plus one
          // overlap step for each card short of 10, plus the spacing. Example: width 100, overlap
          // step 6, 7 cards and spacing 0 give a step of 100 + 3 * 6 = 118. Card 0 on a line with
          // midpoint 3.0 then gets -354, which is halved to -177 on newer platforms.
          float delta = lm.cardWidth + (10 - Math.min(10, cardNum)) * lm.overlapStep;
          int right =
              (int) ((delta + lm.cardSpacing) * cardIndex - (delta + lm.cardSpacing) * figureMidIndex);
          if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            // place the cards closer to each other
            right /= 2;
          }

          // bottom is the line's base top position. In portrait two-line layouts, half the select
          // offset separates the lines (skipped for the top line in short zones). Large portrait
          // screens add 10 dp to the top line or 15 dp to the bottom one.
          int bottom = lm.minOffset + (isFirstFigure ? lm.firstLineTop : lm.lastLineTop);
          if (lm.lineCount > 1 && !ScreenUtils.isLandscape(getActivity())
              && (lm.zoneHeight > 256 || !isFirstFigure)) {
            // add vertical separation between 2 lines
            bottom += lm.selectOffset / 2;
          }
          if (!ScreenUtils.isLandscape(getActivity())
              && ScreenUtils.isLargeScreen(getActivity())) {
            bottom +=
                ViewUtils.dpToPx(getActivity(),
                    isFirstFigure ? 10 : 15);
          }

          // Each card carries three top margins. selectedTopMargin is bottom, enabledTopMargin is
          // a third of the select offset lower, and disabledTopMargin is a further full select
          // offset lower. With bottom 100 and a select offset of 30 these are 100, 110 and 140, so
          // selected cards stand highest and unplayable ones sink.
          layoutParams =
              new PresidentCardLayoutParams(lm.cardWidth, lm.cardHeight);

          ((PresidentCardLayoutParams) layoutParams).gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
          ((PresidentCardLayoutParams) layoutParams).leftMargin = right + lm.leftOffset;
          ((PresidentCardLayoutParams) layoutParams).rightMargin = 1;

          // margins used for playable, unplayable and selected cards
          final int top = lm.selectOffset / 3 + bottom;
          ((PresidentCardLayoutParams) layoutParams).enabledTopMargin = top;

          final int laUp = top + lm.selectOffset;
          ((PresidentCardLayoutParams) layoutParams).disabledTopMargin = laUp;
          ((PresidentCardLayoutParams) layoutParams).topMargin = top;

          ((PresidentCardLayoutParams) layoutParams).selectedTopMargin = bottom;
          ((PresidentCardLayoutParams) layoutParams).firstLine = isFirstFigure;
        }

        CardView view;
        // Views are reused by position: an existing child gets the new params and card, and a
        // missing one is created. Every card then starts unplayable until showHumanPlayOptions or
        // the exchange step enables it.
        if (playZone.getChildCount() < 1 + i) {
          view = new CardView(this, card, layoutParams);
          playZone.addView(view);
        } else {
          view = (CardView) playZone.getChildAt(i);
          view.setLayoutParams(layoutParams);
          view.setCard(card);
        }
        view.setDimmed(false);
        ViewUtils.setBackgroundCompat(view, null);
        // Will be enabled using setCardPlayable()
        setCardPlayable(false, view, false);
      }
    }
    playZone.forceLayout();
  }

  /**
   * Find a view from hosting activity
   *
   * @return the view
   */
  private View findView(int id) {
    // Returns null when the fragment or its activity is gone. processHumanTurn and handleTurn
    // treat a missing fold zone as a reason to stop.
    if (fragment == null) {
      return null;
    }
    final Activity activity = getActivity();
    if (activity == null) {
      return null;
    }
    return activity.findViewById(id);
  }

  public PresidentGameCtrl getGameCtrl() {
    return gameCtrl;
  }

  public boolean isPauseMenuShowing() {
    return pauseMenu != null && pauseMenu.isShowing();
  }

  public boolean isActive() {
    return active;
  }

  /**
   * The dialog is created once and then reused, and a call while it is already showing does
   * nothing.
   */
  public void showPauseMenu(final int dragOffset) {
    final PresidentActivity activity = getActivity();
    if (activity != null) {
      if (pauseMenu == null) {
        pauseMenu = new PauseMenuDialog(activity, this);
      }
      if (!pauseMenu.isShowing()) {
        pauseMenu.showWithOffset(dragOffset);
      }
    }
  }

  public void cancelPauseMenu() {
    if (pauseMenu != null) {
      pauseMenu.cancel();
    }
  }

  public void refreshActivity() {
    if (getActivity() == null) {
      return;
    }
    getActivity().getGameTracker();
  }

  public PresidentActivity getActivity() {
    return (PresidentActivity) fragment.getActivity();
  }

  public void onScoreVisibilityChanged() {
  }

  /** check if game is in a state where one can play **/
  public boolean canPlay() {
    // Every message handler and round transition checks this, so an open pause menu freezes the
    // game loop until the menu closes.
    return active && !isPauseMenuShowing();
  }

  /**
   * Opens a timing span only when none is open, so a later call keeps the earlier start.
   */
  private void markStartTime() {
    if (turnStartMillis == 0) {
      turnStartMillis = System.currentTimeMillis();
    }
  }

  /**
   * Processes the card exchanges at the start of the round
   */
  private void processHumanTurn() {
    // Works through the exchange list. Each AI at the head of the list gives its best cards or
    // gives back chosen ones, and the loop goes on. The loop stops to wait when the human must act
    // or has received cards worth showing, and it sweeps the table once the list is empty. It also
    // stops when play is blocked or the fold zone is missing.
    while (canPlay() && findView(R.id.FoldZone) != null) {
      if (gameCtrl.getGameContext().getCurrentState() != PresidentGameContext.STATE_EXCHANGE) {
        return;
      }
      if (gameCtrl.getGameContext().getPlayerExchangedList().isEmpty()) {
        // When the exchange list is empty and the president streak was reset, the no-exchange help
        // is shown (always at help level 1, once at level 0) with a button that carries
        // MSG_SWEEP_TABLE. In that case the sweep waits for the button instead of running now.
        if (gameCtrl.getGameContext().getGameStat().isPresidentStreakReset()) {
          int level = getActivity().getIntPrefOrDefault("ingameHelpFrequency", 0);
          if (level == 1 || (level == 0 && getActivity().getBooleanPref(pref_firstNoExchange, true))) {
            showMessage(getActivity().getString(R.string.ihm_no_exchange,
                Integer.toString(gameCtrl.getGameRules().getMaxPresidentStreakValue())),
                R.drawable.exchange, -1);
            getSouthActionBar().setVisibility(View.VISIBLE);
            getSouthActionBar().hideButton(1);
            getSouthActionBar().showButton(0, getActivity().getText(R.string.humanNext),
                MSG_SWEEP_TABLE);
            getSouthActionBar().enableButton(0, true);
            getActivity().setBooleanPref(pref_firstNoExchange, false);
            return;
          }
        }
        sweepTableToFold();
        return;
      }
      PresidentPlayerCtrl2 playerCtrl =
          gameCtrl.getGameContext().getPlayerExchangedList().isEmpty() ? null
              : gameCtrl.getGameContext().getPlayerExchangedList().getFirst();
      if (playerCtrl == null) {
        return;
      }
      // The number of best cards this player must give, and the number to give back. The first
      // non-zero one decides which exchange happens now.
      int exchangeNum = gameCtrl.getCardsToGive(playerCtrl);
      int secondExchangeNum = gameCtrl.getCardsToGiveBack(playerCtrl);
      if (playerCtrl.isAi()) {
        if (exchangeNum > 0) {
          List<PresidentCard> cards = playerCtrl.getBestCards(exchangeNum);
          // When the player returned by exchangeCards is not an AI, the cards received are shown and
          // play waits for the button.
          if (!gameCtrl.exchangeCards(playerCtrl, cards).isAi()) {
            showCardsReceived(exchangeNum, cards, true);
            return;
          }
        } else if (secondExchangeNum > 0) {
          List<PresidentCard> cards = playerCtrl.chooseCardsToGiveBack(secondExchangeNum);
          if (!gameCtrl.exchangeCards(playerCtrl, cards).isAi()) {
            showCardsReceived(secondExchangeNum, cards, false);
            return;
          }
        }
        // When an AI exchange returns an AI, nothing needs to be shown, so the loop moves on at
        // once to whichever player is now at the head of the list.
        continue;
      }
      // The human's best cards are preselected from MoveRules2.bestCards and given with one
      // button. MSG_GIVE_BEST_CARDS confirms the exchange through autoConfirmExchange.
      if (exchangeNum > 0) {
        List<PresidentCard> selectList =
            MoveRules2.bestCards(getHumanPlayer(), exchangeNum);
        selectCardViews(selectList);
        CharSequence string =
            (exchangeNum == 1) ? getActivity()
                .getText(R.string.action_give_best_card) : getActivity().getString(
                R.string.action_give_best_cards, Integer.toString(exchangeNum));
        getSouthActionBar().showButton(0, string, MSG_GIVE_BEST_CARDS);
        getSouthActionBar().enableButton(0, true);
        getSouthActionBar().hideButton(1);
        getSouthActionBar().setVisibility(View.VISIBLE);
        return;
      }
      // To give cards back, every card becomes clickable and the confirm button starts disabled.
      // Clicks are routed through exchanging in onCardClicked, which enables the button once
      // exactly the required number is selected.
      if (secondExchangeNum > 0) {
        // let player click on any cards, check it later
        ViewGroup playZone = ((ViewGroup) findView(R.id.SouthPlayerPlayingZone));
        for (int i = 0, n = playZone.getChildCount(); i < n; i++) {
          View childView = playZone.getChildAt(i);
          if (childView instanceof CardView) {
            setCardPlayable(true, (CardView) childView, true);
          }
        }
        CharSequence string =
            (secondExchangeNum == 1) ? getActivity().getText(
                R.string.action_give_worst_card) : getActivity().getString(
                R.string.action_give_worst_cards, Integer.toString(secondExchangeNum));
        getSouthActionBar().setVisibility(View.VISIBLE);
        getSouthActionBar().hideButton(1);
        getSouthActionBar().showButton(0, string, MSG_GIVE_WORST_CARDS);
        getSouthActionBar().enableButton(0, false);
        deselectAllCards();
        exchanging = true;
        playZone.forceLayout();
        return;
      }
    }
  }

  /**
   * Lays out the hand again so that received cards have views, then raises them. positive picks
   * the good label after best cards were received and the bad label after give-back cards. The
   * button carries MSG_PROCESS_HUMAN_TURN, so the exchange loop resumes once the human has seen
   * the cards.
   */
  private void showCardsReceived(int exchangeNum, List<PresidentCard> cards,
                                 boolean positive) {
    layoutPlayingCards();
    selectCardViews(cards);
    final int badOrGoodId = positive ? R.string.good : R.string.bad;
    String valString =
        (exchangeNum == 1) ? getActivity().getString(
            R.string.action_card_received) : getActivity().getString(
            R.string.action_cards_received, Integer.toString(exchangeNum),
            getActivity().getText(badOrGoodId));
    getSouthActionBar().showButton(0, valString, MSG_PROCESS_HUMAN_TURN);
    getSouthActionBar().enableButton(0, true);
    getSouthActionBar().hideButton(1);
    getSouthActionBar().setVisibility(View.VISIBLE);
  }

  /**
   * Raises every hand view whose card is in the list, then recomputes all margins.
   */
  private void selectCardViews(List<PresidentCard> list) {
    ViewGroup playingZone = getPlayerPlayingZone();
    for (int i = 0, n = playingZone.getChildCount(); i < n; i++) {
      View childView = playingZone.getChildAt(i);
      if (childView instanceof CardView) {
        CardView cardView = (CardView) childView;
        if (list.contains(cardView.getCard())) {
          selectCard(cardView);
        }
      }
    }
    updateCardLayout();
  }

  private void selectCard(CardView view) {
    view.setSelected(true);
    if (!selectedCards.contains(view)) {
      selectedCards.add(view);
    }
  }

  /**
   * Runs one step of the trick loop for the player at the posted seat. While players remain and
   * the end condition is STATE_INIT, the expected player either gets the human options or plays
   * from advice, and MSG_TRICK_END follows after the play delay. Otherwise the trick is over: the
   * fold slides to the winner, highlights clear, and either the round ends or the next trick's
   * first player is posted.
   */
  private void handleTurn(PresidentPlayerCtrl2 playerCtrl) {
    // check if game should continue
    if (!canPlay()) {
      return;
    }
    if (findView(R.id.FoldZone) == null) {
      return;
    }
    if (gameCtrl.isRoundEnded()) {
      // safeguard
      Log.w("PresGameView", "!!!>>> ROUND ENDED CANNOT PLAY ");
      return;
    }
    final int previousCondition = gameCtrl.getEndCondition();
    if (gameCtrl.getGameContext().getRoundFinishOrder().size() < gameCtrl.getCtrlList()
        .size()
        && previousCondition == PresidentGameContext.STATE_INIT) {
      if (playerCtrl != null) {
        final PresidentGameCtrl ctrl = gameCtrl;
        // A message for the wrong seat is ignored, so a stale step cannot make a second player
        // act.
        if (playerCtrl != ctrl.getNextPlayerToPlay()) {
          Log.w("PresGameView",
              "!!!>>> Player " + playerCtrl.getPlayer().getName() + " should not play !!!");
          return;
        }
        // A player whose isAi() is false gets the human play options. Any other player plays from
        // the controller's advice.
        if (!playerCtrl.isAi()) {
          showHumanPlayOptions();
        } else {
          // Choosing the advice: a repeated last fold forces EQUAL_SQUIZZED, isTieOnLastFold asks
          // for split advice, poker mode asks for poker advice, and anything else uses normal
          // advice. The controller applies the play first, then playCards shows it.
          boolean postEndWithPassesEnabled = ctrl.isTieOnLastFold();
          boolean isLastFoldRepeated = ctrl.isLastFoldRepeated();
          AdvicePlayedCards ply;
          // let's see what he wants to play
          if (isLastFoldRepeated) {
            ply = new AdvicePlayedCards("EQUAL_SQUIZZED");
          } else if (postEndWithPassesEnabled) {
            ply = playerCtrl.getSplitAdvice(ctrl.getGameContext().getCurrentFold());
          } else if (ctrl.getGameRules().isPokerMode()) {
            ply = playerCtrl.getPokerPlayAdvice(ctrl.getGameContext().getCurrentFold());
          } else {
            ply = playerCtrl.getPlayAdvice(ctrl.getGameContext().getCurrentFold());
          }
          final PresidentPlayerCtrl2 next = ctrl.playCards(playerCtrl, ply, postEndWithPassesEnabled, isLastFoldRepeated);
          // playCards returns the animation time. The trick-end message then waits that time plus
          // one card delay, for example 100 + 600 = 700 ms, so the played cards stay visible.
          long playDelay = playCards(ply.getCards(), playerCtrl, postEndWithPassesEnabled, isLastFoldRepeated);

          // force pause to see what the player has played
          sendGameMessageDelayed(MSG_TRICK_END, getPlayerSeat(next),
              playDelay + getCardDelay());
        }
      }
      return;
    }

    // The player returned here gets the next MSG_PLAYER_PLAYS, unless the round ends below.
    final PresidentPlayerCtrl2 player = gameCtrl.chooseFirstPlayer(previousCondition);
    long delay;
    // The fold slides only outside fast mode and while players remain. In fast mode the fold is
    // simply cleared and no delay is used.
    if (!fastMode
        && gameCtrl.getGameContext().getRoundFinishOrder().size() < gameCtrl.getCtrlList()
        .size()) {
      // move the fold to the trick winner
      long msDuration = getAnimationDelay();
      if (player != getHumanPlayer()) {
        if (previousCondition == PresidentGameContext.STATE_SKIP
            || previousCondition == PresidentGameContext.STATE_ERROR
            || previousCondition == PresidentGameContext.STATE_NONE
            && gameCtrl.getGameContext().getCurrentFold().size() == 1) {
          msDuration = msDuration * 1;
        }
      }

      final FoldZoneView foldView = getFoldZoneView();
      ViewGroup playerZone =
          getPlayerContainer(gameCtrl.getGameContext().lastFoldWinner);
      boolean playerHasFinish = gameCtrl.getGameContext().lastFoldWinner.isAi();
      int[] playerLocation = new int[2];
      // When the trick winner's isAi() is false, the fold slides to the bottom centre of the
      // screen: half the display width, and the full display height. Otherwise it slides to that
      // player's zone, taken in window coordinates.
      if (!playerHasFinish) {
        int width =
            foldView.getContext().getApplicationContext().getResources()
                .getDisplayMetrics().widthPixels;
        int height =
            foldView.getContext().getApplicationContext().getResources()
                .getDisplayMetrics().heightPixels;
        playerLocation[0] = width / 2;
        playerLocation[1] = height;
      } else {
        playerZone.getLocationInWindow(playerLocation);
      }
      int[] foldLocation = new int[2];
      foldView.getLocationInWindow(foldLocation);

      // Child margins are zeroed so the fold's cards collapse onto the zone's origin before it
      // slides.
      int childCount = foldView.getChildCount();
      for (int j = 0; j < childCount; j++) {
        View child = foldView.getChildAt(j);
        ViewGroup.MarginLayoutParams mLayoutParams =
            (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        // reset everything
        mLayoutParams.leftMargin = 0;
        mLayoutParams.topMargin = 0;
        child.setLayoutParams(mLayoutParams);
      }
      foldView.forceLayout();

      final float foldWidth = foldView.getWidth();
      final float foldHeight = foldView.getHeight();
      // The same timestamp is set as the fold's tag and passed to the animation listener, which
      // pairs the two.
      final long currentTimeMillis = System.currentTimeMillis();
      foldView.setTag(Long.toString(currentTimeMillis));
      TranslateAnimation ta =
          new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F,
              Animation.RELATIVE_TO_SELF, (playerLocation[0] - foldLocation[0]) / foldWidth,
              Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF,
              (playerLocation[1] - foldLocation[1]) / foldHeight);
      // compute the length of the animation
      final int distance =
          (int) (msDuration * Math.sqrt(Math.pow(
               (playerLocation[0] - foldLocation[0]) / foldWidth, 2) 
          + Math.pow((playerLocation[1] - foldLocation[1]) / foldHeight, 2)));
      // Relative-to-self offsets measure the move in fold widths and heights. Example: a target
      // 300 px right and 400 px down of a 300x100 fold gives offsets of 1.0 and 4.0 and a length
      // of sqrt(1 + 16) = 4.12, so with a 100 ms delay the slide lasts 412 ms.
      ta.setDuration(distance);
      ta.setAnimationListener(new FoldZoneView.CardAnimationListener(foldView, currentTimeMillis, true));
      foldView.startAnimation(ta);
      foldView.post(new FoldZoneView.StartAnimationTask(foldView, ta));
      delay = distance;
    } else {
      if (fastMode) {
        getFoldZoneView().clearViews();
      }
      delay = 0;
    }

    // The delay grows in two ways: a trick ended by a skip doubles it, and a last split of more
    // than 3 cards adds half again. So 400 ms becomes 800 ms and then 1200 ms.
    if (previousCondition == PresidentGameContext.STATE_SKIP && !fastMode) {
      delay += delay;
    }
    if (!fastMode
        && !gameCtrl.getGameContext().getCurrentFold().isEmpty()
        && gameCtrl.getGameContext().getCurrentFold().getLast().getCardCount() > 3) {
      // longer delay for big split
      delay += delay / 2;
    }

    for (PresidentPlayerCtrl2 ctrl : gameCtrl.getCtrlList()) {
      clearPlayerHighlight(ctrl);
    }

    // if all players have passed, end the round
    if (gameCtrl.getGameContext().getRoundFinishOrder().size() >= gameCtrl.getCtrlList()
        .size()) {
      // The round is over, so fast mode ends. Outside replay, the controller closes the round,
      // role labels come from the finish order under win type 0, count badges are hidden, and
      // MSG_END_ROUND shows the scores after the delay plus half a card delay. A replay opens the
      // score dialog directly instead.
      fastMode = false;
      if (!gameCtrl.getGameContext().isReplayMode()) {
        gameCtrl.endRound(true);
        final List<PresidentPlayerCtrl2> pointList =
            gameCtrl.getPointManager().getGameRoundList().getLast().getPlayerOrder();

        // show ranks
        for (int p = 0, l = pointList.size(); p < l; p++) {
          PresidentPlayerCtrl2 ctrl = pointList.get(p);
          if (gameCtrl.getGameRules().getWinType() == 0) {
            playerViews.get(ctrl).setRank(
                PlayerLabels.getRoleLabel(getActivity(), p, l), true);
          }
          setPlayerCardCount(ctrl, 0);
        }
        sendGameMessageDelayed(MSG_END_ROUND, -1, delay + getCardDelay() / 2);
      } else {
        dialog = new RoundScoreDialog(getActivity(), this);
        dialog.show();
      }
    } else {
      // posts message to indicate the next player
      sendGameMessageDelayed(MSG_PLAYER_PLAYS, getPlayerSeat(player),
          delay + getCardDelay());
    }
  }

  /**
   * After a skip, and while more than one player is active, the cleared table is announced. The
   * view then either waits for a Next trick button (after an error, or with IHMEndManually after
   * any decided trick) or continues to handleTurn at once. The button carries MSG_PLAYER_PLAYS and
   * the seat, so a click resumes the same path.
   */
  private void handleTrickEnd(PresidentPlayerCtrl2 playerCtrl) {
    final int previousCondition = gameCtrl.getEndCondition();
    if (previousCondition == PresidentGameContext.STATE_SKIP && !fastMode
        && gameCtrl.getActivePlayerCount() > 1) {
      showMessage(getActivity().getText(R.string.clear_table), R.drawable.four_cards, 1500);
    }

    if (previousCondition == PresidentGameContext.STATE_ERROR && !fastMode
        || getActivity().getBooleanPref("IHMEndManually", false) && !fastMode
        && previousCondition != PresidentGameContext.STATE_INIT) {
      // The second button is hidden unless the human has no cards left under win type 0, in which
      // case a finish-round button shown earlier stays.
      if (!(getHumanPlayer().getPlayer().getHandSize() == 0
          && gameCtrl.getGameRules().getWinType() == 0)) {
        getSouthActionBar().hideButton(1);
      }
      getSouthActionBar().setVisibility(View.VISIBLE);
      getSouthActionBar().setButton(0,
          getActivity().getText(R.string.nextTrick),
          MSG_PLAYER_PLAYS, getPlayerSeat(playerCtrl));
      getSouthActionBar().enableButton(0, true);
      return;
    }
    handleTurn(playerCtrl);
  }

  /**
   * Shows the outcome of a play the controller has already applied, and returns how long the
   * caller should wait. The cards are displayed when the fold's last split now belongs to this
   * player, or in fast mode. A null or empty list shows pass or jump text. isJumping and isInvalid
   * are the tie and repeat flags from the caller.
   */
  private long playCards(List<PresidentCard> list, PresidentPlayerCtrl2 view,
                         boolean isJumping, boolean isInvalid) {
    updatePlayerState(view);
    final ViewGroup playZone = ((ViewGroup) findView(R.id.SouthPlayerPlayingZone));
    // All hand cards become unclickable while the play is shown. showHumanPlayOptions re-enables
    // the legal ones on the human's next turn.
    for (int i = 0, n = playZone.getChildCount(); i < n; i++) {
      View childView = playZone.getChildAt(i);
      childView.setClickable(false);
    }

    long delay = getAnimationDelay();
    if (list != null && !list.isEmpty()) {
      if (!gameCtrl.getGameContext().getCurrentFold().isEmpty()
          && gameCtrl.getGameContext().getCurrentFold().getLast().getPlayer() == view.getPlayer()
          || fastMode) {
        // move the cards to the fold zone
        final FoldZoneView foldView = getFoldZoneView();
        if (foldView == null) {
          return 0;
        }

        // A human forced loser who ends with a restricted card gets an explanation: a two under
        // the no-end-with-two rule (worded as a three under revolution), or a joker under the
        // no-end-with-joker rule.
        if (view == getHumanPlayer()
            && gameCtrl.getGameContext().getForcedLoosers().contains(view)) {
          int messageId = -1;
          if (list.get(0).getFigureValue(isRevolution()) == PresidentCardPackage.TWO.getNormalRank()
              && gameCtrl.getGameRules().isCannotEndWithTwo()) {
            if (isRevolution()) {
              messageId = R.string.ihm_cannot_end_with_three;
            } else {
              messageId = R.string.ihm_cannot_end_with_two;
            }
          } else if (list.get(0).getFigureValue(isRevolution()) == PresidentCardPackage.JOKER
              .getNormalRank()
              && gameCtrl.getGameRules().isCannotEndWithJoker()) {
            messageId = R.string.ihm_cannot_end_with_joker;
          }
          if (messageId != -1) {
            showMessage(getActivity().getText(messageId), R.drawable.cannot_end, 3500);
          }
        }
        updateRevolutionView();
        if (gameCtrl.getGameRules().isPokerMode() && view.getPlayer().getHandSize() == 1) {
          // unique card => notify
          setPlayerMessage(view, getActivity().getString(R.string.lastCard));
        } else {
          clearPlayerHighlight(view);
        }

        // The animation origin is the whole player zone for an AI. For the human it is the first
        // selected card, or, when nothing is selected, the last hand view whose card was played.
        View cardView;
        if (view.isAi()) {
          cardView = getPlayerContainer(view);
        } else if (selectedCards.isEmpty()) {
          ViewGroup playingZone = getPlayerPlayingZone();
          cardView = null;
          for (int i = 0, n = playingZone.getChildCount(); i < n; i++) {
            View childView = playingZone.getChildAt(i);
            if (childView instanceof CardView
                && list.contains(((CardView) childView).getCard())) {
              cardView = childView;
            }
          }
        } else {
          cardView = selectedCards.get(0);
        }

        // speed up animation
        if (fastMode) {
          delay = 0;
        }
        // Four of a kind announces the revolution or counter-revolution and stretches the delay by
        // two thirds, for example from 90 to 150.
        if (gameCtrl.isFourOfAKind(list) && !fastMode) {
          showRevolution();
          delay += delay * 2 / 3;
        }

        foldView.addSplit(gameCtrl.getGameContext().getCurrentFold(), cardView,
            delay);

        // A wild first card, or four cards under revolution, multiplies the delay by 3 for more
        // than two cards and by 2 otherwise. This happens after addSplit, so only the wait
        // returned to the caller grows.
        if (MoveRules2.isWildCard(list.get(0),
            gameCtrl.getGameRules(), isRevolution()) || list.size() == 4 && isRevolution()) {
          if (list.size() > 2) {
            delay *= 3;
          } else {
            delay *= 2;
          }
        }

        highlightLeader(view);
      } else {
        Log.e("PresGameView",
            "Invalid cards : "
                + PresidentCard.toDisplayString(list)
                + " -- Last fold : "
                + (gameCtrl.getGameContext().getCurrentFold().isEmpty() ? ""
                : gameCtrl.getGameContext().getCurrentFold().getLast()));
        // Silently ignore and notify
        showMessage(getActivity().getText(R.string.notAllowedCards),
            R.drawable.warning, 3500);

        // The silent report joins the win type, the cards, the advice rule, the player, the
        // compact hand, the last split and the rules description, with the always-click preference
        // at the end.
        final StringBuilder sb = new StringBuilder(30);
        sb.append("[SILENT] INVALID CARDS (MODE :");
        sb.append(gameCtrl.getGameRules().getWinType());
        sb.append(") ");
        sb.append(PresidentCard.toDisplayString(list));
        sb.append(" (");
        sb.append(view.getLastAdviceRule()).append(")").append(" FOR ").append(view.getPlayer().getShortName())
            .append(" WITH ").append(
                PresidentCard.toCompactString(view.getPlayer().getHand()))
            .append(" --- ");
        if (!gameCtrl.getGameContext().getCurrentFold().isEmpty()) {
          sb.append(" ON FOLD :  ").append(gameCtrl.getGameContext().getCurrentFold().getLast());
        }
        gameCtrl.getGameRules().appendDescription(sb);
        ActionUtils
            .logError(new Exception(sb
                .append(" shouldAlwaysClickOnPlay : " + isAlwaysClickOnPlay()).toString()));
      }
    } else {
      // The text is jumped when the last fold was repeated (isInvalid), or for the human when
      // isTieOnLastFold held (isJumping). An AI in a tie shows pass, with (o) appended in debug
      // dialog mode. Passes wait a third of the animation delay.
      final StringBuilder sb = new StringBuilder(20);
      if (isInvalid) {
        sb.append(getActivity().getText(R.string.jumped));
      } else {
        if (isJumping && !view.isAi()) {
          sb.append(getActivity().getText(R.string.jumped));
        } else {
          sb.append(getActivity().getText(R.string.pass));
          if (isJumping && getActivity().getBooleanPref("showDebugDialog", false)) {
            sb.append("(o)");
          }
        }
      }
      setPlayerMessage(view, sb);
      delay = delay / 3;
    }

    // lock player state
    if (!view.isAi()) {
      // After any human play the hand is laid out again from the controller. When the human has
      // finished under win type 0 and other players remain, the only button offered is Finish
      // round, which carries MSG_FAST_ROUND_END.
      deselectAllCards();
      layoutPlayingCards();
      if (gameCtrl.getGameContext().getRoundFinishOrder().contains(view)
          && gameCtrl.getActivePlayerCount() > 1
          && gameCtrl.getGameRules().getWinType() == 0) {
        getSouthActionBar().setVisibility(View.VISIBLE);
        getSouthActionBar().hideButton(0);
        getSouthActionBar().showButton(
            1,
            getActivity().getText(R.string.finishRound),
            MSG_FAST_ROUND_END);
        getSouthActionBar().enableButton(1, true);
      } else {
        getSouthActionBar().setVisibility(View.GONE);
      }
    }

    return delay;
  }

  public void showRevolution() {
    if (gameCtrl.getGameContext().isUnderRevolution()) {
      showMessage(getActivity().getText(R.string.revolutionLaunched),
          R.drawable.revolution, 6500);
    } else {
      showMessage(getActivity().getText(R.string.counterRevolutionLaunched),
          R.drawable.counter_revolution, 6500);
    }
  }

  /**
   * Finished players get a rank label adjusted for forced losers, and no count badge. Players
   * still in show their card count and a label from the last round's order (win type 0) or their
   * score (other win types). Example with 4 players, finish order A, B, C and forced losers B: A
   * keeps rank 0, C moves from 2 to 1 because one forced loser finished before it, and B gets 4 -
   * 1 - 0 = 3, the last rank.
   */
  private void updatePlayerState(PresidentPlayerCtrl2 player) {
    if (gameCtrl.getGameContext().getRoundFinishOrder().contains(player)) {
      int playerRank = gameCtrl.getGameContext().getRoundFinishOrder().indexOf(player);
      List<PresidentPlayerCtrl2> forcedLoosers = gameCtrl.getGameContext().getForcedLoosers();
      if (!forcedLoosers.isEmpty()) {
        int index = forcedLoosers.indexOf(player);
        if (index == -1) {
          int shift = 0;
          for (PresidentPlayerCtrl2 current : gameCtrl.getGameContext().getRoundFinishOrder()) {
            if (current == player) {
              break;
            } else if (forcedLoosers.contains(current)) {
              ++shift;
            }
          }
          playerRank -= shift;
        } else {
          playerRank = gameCtrl.getCtrlList().size() - 1 - index;
        }
      }

      if (gameCtrl.getGameRules().getWinType() == 0) {
        playerViews.get(player).setRank(
            PlayerLabels.getRoleLabel(getActivity(), playerRank, gameCtrl
                .getCtrlList().size()),
            true);
      }
      setPlayerCardCount(player, 0);
    } else {
      final int count = player.getPlayer().getHandSize();
      setPlayerCardCount(player, count);

      // Under win type 0 with no completed round yet, the label is left as it is.
      if (gameCtrl.getGameRules().getWinType() == 0 && !gameCtrl.getPointManager().getGameRoundList().isEmpty()) {
        playerViews
            .get(player)
            .setRank(
                PlayerLabels.getRoleLabel(getActivity(), gameCtrl
                    .getPointManager().getGameRoundList().getLast()
                    .getPlayerOrder().indexOf(player), gameCtrl
                    .getCtrlList().size()),
                false);
      } else if (gameCtrl.getGameRules().getWinType() != 0) {
        PresidentGameRound previousRound = null;
        if (!gameCtrl.getPointManager().getGameRoundList().isEmpty()
            && gameCtrl.getGameContext().isReplayMode()) {
          previousRound = gameCtrl.getPointManager().getGameRoundList().getLast();
        }
        int roundScore = gameCtrl.getPointManager().getScore(player);
        if (previousRound != null) {
          roundScore -= previousRound.getScore(player);
        }
        playerViews.get(player).setRank(String.format("%d", roundScore), false);
      }

      // Debug opponents show their cards and return early. Every other path ends by hiding the
      // zone's cards.
      if (debugOpponents) {
        playerViews.get(player).showCards(player);
        return;
      }
    }
    playerViews.get(player).hideCards();
  }

  private void clearPlayerHighlight(PresidentPlayerCtrl2 player) {
    playerViews.get(player).hideMessage(false);
  }

  /**
   * Prepares the human's turn. It computes legal moves for the current fold, and auto-passes when
   * there are none and no help message is due. It then flags and dims each hand card, sets up the
   * Play and Pass buttons, and finally sets awaitingHuman. When leading outside poker mode,
   * possibleMoves stays null and every card is left clickable.
   */
  private void showHumanPlayOptions() {
    PresidentPlayerCtrl2 playerCtrl = getHumanPlayer();
    PresidentActivity activity = getActivity();

    playerViews.get(playerCtrl).hideMessage(true);

    isLeadingPlay = gameCtrl.getGameContext().getCurrentFold().isEmpty();
    possibleMoves = null;

    boolean postSplitEnabled = gameCtrl.isTieOnLastFold();
    boolean hasAChance = gameCtrl.isLastFoldRepeated();

    boolean displayRepeatOption = false;
    boolean displayEqualOption = false;
    boolean displayAllPlayOption = false;

    // Help level 1 shows every help message. Level 0 shows each one only while its first-time
    // preference is still true. Other levels show none of these.
    int displayedMsgLevel =
        activity.getIntPrefOrDefault("ingameHelpFrequency", 0);

    if (displayedMsgLevel == 1 || (displayedMsgLevel == 0 && activity.getBooleanPref(pref_firstSquizzed, true))) {
      displayRepeatOption = true;
    }
    if (displayedMsgLevel == 1 || (displayedMsgLevel == 0 && activity.getBooleanPref(pref_firstEqualOrPass, true))) {
      displayEqualOption = true;
    }
    if (displayedMsgLevel == 1 || (displayedMsgLevel == 0 && activity.getBooleanPref(pref_firstMustPlay, true))) {
      displayAllPlayOption = true;
    }

    // Where the moves come from: poker uses MoveRules.legalMoves, with a null fold when leading.
    // Otherwise a repeated fold allows no moves, a tie uses generateMoves, and a normal follow
    // uses generateMultiMoves against the last split.
    if (gameCtrl.getGameRules().isPokerMode()) {
      possibleMoves = MoveRules.legalMoves(
          gameCtrl.getGameRules(),
          playerCtrl.getPlayer().getHand(),
          isLeadingPlay ? null : gameCtrl.getGameContext().getCurrentFold()
              .getLast());
    } else if (!hasAChance) {
      if (postSplitEnabled) {
        possibleMoves = MoveRules2.generateMoves(gameCtrl.getGameRules(), playerCtrl
            .getPlayer().getHand(), gameCtrl.getGameContext().getCurrentFold().getLast(), gameCtrl
            .getGameContext().isUnderRevolution());
      } else if (!isLeadingPlay) {
        possibleMoves = MoveRules2.generateMultiMoves(gameCtrl.getGameRules(), playerCtrl
            .getPlayer().getHand(), gameCtrl.getGameContext().getCurrentFold().getLast(), gameCtrl.getGameContext()
            .isUnderRevolution());
      }
    } else {
      possibleMoves = new ArrayList<CardMove>(0);
    }

    // An auto pass needs a follow with no moves and IHMAutoPass on. It is held back when a repeat
    // or tie message is due, so the human sees the explanation first.
    if (!isLeadingPlay
        && (possibleMoves == null || possibleMoves.isEmpty())
        && getActivity().getBooleanPref("IHMAutoPass", true)) {
      // if the human player cannot play, pass automatically
      if ((!hasAChance || !displayRepeatOption)
          && (!postSplitEnabled || !displayEqualOption)) {
        // awaitingHuman must be true before passHumanTurn, which returns straight away otherwise.
        awaitingHuman = true;
        passHumanTurn(true, postSplitEnabled, hasAChance);
        return;
      }
    }

    ViewGroup playingZone =
        ((ViewGroup) findView(R.id.SouthPlayerPlayingZone));

    for (int i = 0, n = playingZone.getChildCount(); i < n; i++) {
      View childView = playingZone.getChildAt(i);
      if (childView instanceof CardView) {
        CardView cardView = (CardView) childView;
        final boolean playable;
        // When leading, every card is flagged and enabled. When following, a card is flagged only
        // if some legal move can include it, checked with canExtendMove in poker and canPlayCard
        // otherwise.
        if (isLeadingPlay) {
          playable = false;
        } else {
          if (gameCtrl.getGameRules().isPokerMode()) {
            playable =
                canExtendMove(possibleMoves, null, cardView.getCard());
          } else {
            playable = canPlayCard(possibleMoves, null, cardView.getCard());
          }
        }

        cardView.setFlagged(playable || isLeadingPlay);
        // Will be clickable only if it can possibly lead to a valid move
        setCardPlayable(isLeadingPlay, cardView, playable || isLeadingPlay);
        cardView.setDimmed(!(playable || isLeadingPlay));
      }
    }

    playerViews.get(getHumanPlayer()).hideMessage(true);
    getSouthActionBar().setVisibility(View.VISIBLE);
    if (isLeadingPlay) {
      getSouthActionBar().hideButton(1);
      getSouthActionBar().showButton(0,
          getActivity().getText(R.string.humanPlay),
          MSG_PLAY_HUMAN);
      getSouthActionBar().enableButton(0, false);
    } else {
      // cannot always pass !
      final boolean shouldForceToPlayButton =
          gameCtrl.getGameRules().isForceToPlay() && !possibleMoves.isEmpty();
      // Pass is disabled when the rules force play and a move exists. At most one help message is
      // shown, checked in the order repeat, tie, must play.
      CharSequence string = getActivity().getText(R.string.humanPass);
      if (hasAChance) {
        if (displayRepeatOption) {
          showMessage(
              getActivity().getText(R.string.ihm_equal_squizzed),
              R.drawable.jump, -1);
          activity.setBooleanPref(
              pref_firstSquizzed, false);
        }
        string = getActivity().getText(R.string.humanJump);
      } else if (postSplitEnabled && displayEqualOption) {
        showMessage(
              getActivity().getText(R.string.ihm_equal_equal_or_pass),
              R.drawable.jump, -1);
        activity.setBooleanPref(
            pref_firstEqualOrPass, false);
      } else if (shouldForceToPlayButton && displayAllPlayOption) {
        showMessage(
            getActivity().getText(R.string.ihm_must_play),
            R.drawable.chain, 3500);
        activity.setBooleanPref(
            pref_firstMustPlay, false);
      }
      getSouthActionBar().showButton(1, string, MSG_HUMAN_PASS);
      getSouthActionBar().showButton(0, getActivity().getText(R.string.humanPlay),
          MSG_PLAY_HUMAN);
      getSouthActionBar().enableButton(0, false);
      getSouthActionBar().enableButton(1, !shouldForceToPlayButton);
    }

    for (int i = 0, n = playingZone.getChildCount(); i < n; i++) {
      View childView = playingZone.getChildAt(i);
      if (childView instanceof CardView) {
        CardView cardView = (CardView) childView;
        // the card is clickable or not depending on legal state
        setCardPlayable(isLeadingPlay, cardView, cardView.isFlagged());
        cardView.setDimmed(!cardView.isFlagged());
      }
    }
    awaitingHuman = true;

    playingZone.forceLayout();
  }

  /**
   * Clickable cards are focusable only on devices without a touchscreen. An unplayable card sinks
   * to the disabled margin unless the human is leading, in which case every card keeps the enabled
   * margin.
   */
  private void setCardPlayable(boolean isLeading, CardView view, boolean playable) {
    view.setClickable(playable);
    view.setFocusable(playable && !ScreenUtils.hasTouchscreen(getActivity()));
    PresidentCardLayoutParams layoutParams = (PresidentCardLayoutParams) view.getLayoutParams();
    if (!playable && !isLeading) {
      layoutParams.topMargin = layoutParams.disabledTopMargin;
    } else {
      layoutParams.topMargin = layoutParams.enabledTopMargin;
    }
    view.setLayoutParams(layoutParams);
  }

  /**
   * isValid true marks an automatic pass, which leaves any help message on screen; a button pass
   * dismisses it. The controller applies the pass, playCards shows the pass text, and the next
   * seat is posted after half a card delay.
   */
  private void passHumanTurn(boolean isValid, boolean postSplitEnabled, boolean hasAChance) {
    if (!awaitingHuman) {
      return;
    }
    if (!isValid) {
      dismissMessage();
    }
    awaitingHuman = false;
    final PresidentPlayerCtrl2 player = getHumanPlayer();

    final PresidentPlayerCtrl2 next = gameCtrl.playCards(player,
        new AdvicePlayedCards("HUMAN_PASS"), postSplitEnabled, hasAChance);

    playCards(null, player, postSplitEnabled, hasAChance);

    sendGameMessageDelayed(MSG_PLAYER_PLAYS, getPlayerSeat(next),
        getCardDelay() / 2);
  }

  /**
   * Builds advice from the selection. In poker, the cards must form a move according to
   * MoveRules.toMove, and the advice carries its poker type; other modes pass the list as it is.
   * The controller applies the play with the tie and repeat flags false, then the display delay
   * plus half a card delay schedules the next seat.
   */
  private void playHumanCards(List<PresidentCard> cardList) {
    if (!awaitingHuman) {
      return;
    }
    dismissMessage();
    awaitingHuman = false;

    final PresidentPlayerCtrl2 player = getHumanPlayer();

    AdvicePlayedCards ply;
    if (gameCtrl.getGameRules().isPokerMode()) {
      CardMove move = MoveRules.toMove(cardList);
      if (move == null) {
        ActionUtils.logError(new Exception("[SILENT] Cannot create move with : "
            + PresidentCard.toDisplayString(cardList)));
        // not a poker combination: the play is refused and the human plays again
        awaitingHuman = true;
        return;
      }
      ply = new AdvicePokerPlayedCards("HumanCards", cardList, move.pokerType);
    } else {
      ply = new AdvicePlayedCards("HumanCards", cardList);
    }
    final PresidentPlayerCtrl2 next = gameCtrl.playCards(player, ply, false, false);
    long pauseTime =
        playCards(cardList, player, false, false);

    // posts message to indicate the next player
    sendGameMessageDelayed(MSG_PLAYER_PLAYS, getPlayerSeat(next),
        pauseTime + getCardDelay() / 2);
  }

  /**
   * Gives the selected cards back through the controller and resumes the exchange loop.
   * autoConfirmExchange does the same but leaves any help message up. Both return when play is
   * blocked, leaving the selection in place.
   */
  private void confirmExchange() {
    if (!canPlay()) {
      return;
    }

    dismissMessage();
    exchanging = false;
    // exchange cards
    List<PresidentCard> cardList = new ArrayList<PresidentCard>(selectedCards.size() + 1);
    for (CardView playerViews : selectedCards) {
      cardList.add(playerViews.getCard());
    }
    gameCtrl.exchangeCards(getHumanPlayer(), cardList);
    deselectAllCards();
    processHumanTurn();
  }

  private void autoConfirmExchange() {
    if (!canPlay()) {
      return;
    }

    exchanging = false;
    // exchange cards
    List<PresidentCard> cardList = new ArrayList<PresidentCard>(selectedCards.size() + 1);
    for (CardView playerViews : selectedCards) {
      cardList.add(playerViews.getCard());
    }
    gameCtrl.exchangeCards(getHumanPlayer(), cardList);

    deselectAllCards();
    processHumanTurn();
  }

  /**
   * Handles a tap on a hand card. During the human's turn it toggles the selection, re-evaluates
   * the Play button, and may play at once when the selection can only mean one play. During a
   * give-back exchange it caps the selection at the number of cards to give. At any other time the
   * tap is ignored.
   */
  public void onCardClicked(CardView presCardView) {
    if (awaitingHuman) {

      if (!awaitingHuman) {
        return;
      }

      // Deselecting re-checks what is left of the selection: with isValidPlay or an exact poker
      // move when leading, and with MoveRules2.isValidPlay against the fold when following.
      if (selectedCards.contains(presCardView)) {
        deselectCard(presCardView);
        if (selectedCards.isEmpty()) {
          getSouthActionBar().enableButton(0, false);
        } else {
          if (gameCtrl.getGameContext().getCurrentFold().isEmpty()) {
            List<PresidentCard> cardList =
                new ArrayList<PresidentCard>(
                    selectedCards.size());
            for (CardView playerViews : selectedCards) {
              cardList.add(playerViews.getCard());
            }
            boolean valid =
                isValidPlay(cardList)
                    || gameCtrl.getGameRules().isPokerMode()
                    && containsExactMove(cardList);
            getSouthActionBar().enableButton(0, valid);
          } else {
            List<PresidentCard> cardList =
                new ArrayList<PresidentCard>(
                    selectedCards.size() + 1);
            for (CardView playerViews : selectedCards) {
              cardList.add(playerViews.getCard());
            }

            getSouthActionBar().enableButton(
                0,
                MoveRules2.isValidPlay(gameCtrl.getGameRules(),
                    gameCtrl.getGameContext().getCurrentFold(), cardList, gameCtrl
                        .isTieOnLastFold(),
                    isRevolution()));
          }
        }
        updateCardLayout();
        return;
      }
      List<PresidentCard> cardList =
          new ArrayList<PresidentCard>(selectedCards.size() + 1);
      PresidentCard card = presCardView.getCard();
      for (CardView playerViews : selectedCards) {
        cardList.add(playerViews.getCard());
      }

      // After the first selected card, a new card is refused silently unless some legal move
      // contains the selection plus that card. IHMAlwaysClickOnPlay skips this check.
      if (!selectedCards.isEmpty() && !isAlwaysClickOnPlay()) {
        // check we have a valid strategy
        if (gameCtrl.getGameRules().isPokerMode()) {
          if (!canExtendMove(possibleMoves, cardList, card)) {
            return;
          }
        } else if (!isLeadingPlay && !canPlayCard(possibleMoves, cardList, card)) {
          return;
        }
      }

      cardList.add(card);
      selectCard(presCardView);
      // In poker, an exact move that is also the only move containing the selection is played at
      // once, unless always-click is on. An exact but ambiguous selection only enables Play.
      if (gameCtrl.getGameRules().isPokerMode()) {
        boolean matchesUniqueMove = matchesUniqueMove(cardList);
        if (containsExactMove(cardList)) {
          if (matchesUniqueMove && !isAlwaysClickOnPlay()) {
            playHumanCards(cardList);
            return;
          }
          getSouthActionBar().enableButton(0, true);
        } else {
          getSouthActionBar().enableButton(0, false);
        }
        updateCardLayout();
        return;
      }

      // With always-click on, a tap only toggles the Play button by validity. Otherwise a wild
      // joker or two is played at once when the selection is all one rank and holds every card of
      // that rank in the hand.
      if (isAlwaysClickOnPlay()) {
        getSouthActionBar().enableButton(
            0,
            MoveRules2.isValidPlay(gameCtrl.getGameRules(),
                gameCtrl.getGameContext().getCurrentFold(), cardList, gameCtrl.isTieOnLastFold(),
                isRevolution()));
      } else {
        // play a joker or two directly when all such cards are selected
        if ((card.getFigureValue(isRevolution()) == PresidentCardPackage.JOKER
            .getNormalRank() || card.getFigureValue(isRevolution()) == PresidentCardPackage.TWO.getNormalRank())
            && MoveRules2.isWildCard(card, gameCtrl.getGameRules(), isRevolution())
            && allSameRank(cardList)
            && MoveRules2.cardsOfRank(card.getFigureValue(isRevolution()), getHumanPlayer()
                .getPlayer().getHand(), isRevolution()).size() == selectedCards.size()) {
          playHumanCards(cardList);
          return;
        }
        // When leading, the button follows isValidPlay, and the selection is played at once when
        // it holds every card of its rank and no wild two or joker is left that could extend it.
        // Example: holding three 9s and no wild cards, selecting the third 9 plays all three.
        if (gameCtrl.getGameContext().getCurrentFold().isEmpty()) {
          // player leads the trick
          if (!isValidPlay(cardList)) {
            updateCardLayout();
            getSouthActionBar().enableButton(0, false);
            return;
          }
          getSouthActionBar().enableButton(0, true);

          // validate if we should auto play the cards (or let him hit the
          // button)
          final int rankAccepted = cardList.get(0).getFigureValue(isRevolution());
          List<PresidentCard> allCardsWithSameRank =
              MoveRules2.cardsOfRank(rankAccepted, getHumanPlayer().getPlayer().getHand(),
                  isRevolution());

          List<PresidentCard> twoCards =
              MoveRules2.cardsOfRank(PresidentCardPackage.TWO.getNormalRank(), getHumanPlayer()
                  .getPlayer().getHand(), isRevolution());
          List<PresidentCard> jokerCards =
              MoveRules2.cardsOfRank(PresidentCardPackage.JOKER
                  .getNormalRank(), getHumanPlayer()
                  .getPlayer().getHand(), isRevolution());

          // A selection whose base rank is itself two or joker counts as having a wild card left,
          // so such a selection waits for the button.
          boolean wildCardLeft = false;
          if (gameCtrl.getGameRules().isAllowToCompleteWithTwo()) {
            if (rankAccepted != PresidentCardPackage.TWO.getNormalRank()) {
              // remove user selected cards
              twoCards.removeAll(cardList);
              wildCardLeft = !twoCards.isEmpty();
            } else {
              wildCardLeft = true;
            }
          }
          if (!wildCardLeft && gameCtrl.getGameRules().isAllowToCompleteWithJoker()) {
            if (rankAccepted != PresidentCardPackage.JOKER.getNormalRank()) {
              jokerCards.removeAll(cardList);
              wildCardLeft = !jokerCards.isEmpty();
            } else {
              wildCardLeft = true;
            }
          }

          List<PresidentCard> cardAloneOfRank =
              MoveRules2.cardsOfRank(rankAccepted, cardList,
                  isRevolution());
          if (!wildCardLeft
              && allCardsWithSameRank.size() == cardAloneOfRank.size()) {
            playHumanCards(cardList);
            return;
          }

          getSouthActionBar().enableButton(0, true);
        } else {
          // When following, the play is sent once the selection size matches the last split's card
          // count. Otherwise, for non-special cards, the rest of that rank is added from the hand
          // until the count matches. For example, on a pair, tapping one of three 7s adds a second
          // 7 and plays the pair.
          PresidentFoldSplit lastFoldCtrl =
              gameCtrl.getGameContext().getCurrentFold().getLast();
          if (cardList.size() == lastFoldCtrl.getCardCount()) {
            playHumanCards(cardList);
            return;
          }
          if (!cardList.isEmpty()
              && !MoveRules2.allSpecialCards(cardList,
                  isRevolution(), gameCtrl.getGameRules())) {
            List<PresidentCard> cards =
                MoveRules2.cardsOfRank(cardList.get(0)
                    .getFigureValue(
                        isRevolution()), getHumanPlayer().getPlayer().getHand(),
                    isRevolution());
            if (cards.size() > cardList.size()) {
              // complete the selection with cards of the same rank
              for (PresidentCard candidate : cards) {
                if (!cardList.contains(candidate)) {
                  cardList.add(candidate);
                  if (cardList.size() == lastFoldCtrl.getCardCount()) {
                    playHumanCards(cardList);
                    return;
                  }
                }
              }
            }
          } else if (MoveRules2.allSpecialCards(cardList,
              isRevolution(),
              gameCtrl.getGameRules())
              && gameCtrl.getGameRules().isCutWithSameCardNum()
              && lastFoldCtrl != null
              && lastFoldCtrl.getCardCount() != cardList.size()) {
            // An all-special selection under the cut-with-same-number rule must match the fold's
            // card count, so Play stays off until it does; the validity check below can still turn
            // it on.
            getSouthActionBar().enableButton(0, false);
          } else {
            getSouthActionBar().enableButton(0, true);
          }

          // check if the player can play those cards
          if (MoveRules2.isValidPlay(gameCtrl.getGameRules(),
              gameCtrl.getGameContext().getCurrentFold(), cardList, gameCtrl.isTieOnLastFold(),
              isRevolution())) {
            getSouthActionBar().enableButton(0, true);
          }
        }
      }

      updateCardLayout();
    } else if (exchanging) {
      // get number of worst cards to give
      int toGive = gameCtrl.getCardsToGiveBack(getHumanPlayer());
      // In a give-back exchange, a tap toggles the card, and a selection past toGive is refused
      // with a message. Confirm is enabled only at exactly toGive cards.
      if (selectedCards.contains(presCardView)) {
        deselectCard(presCardView);
      } else {
        if (selectedCards.size() < toGive) {
          selectCard(presCardView);
        } else {
          CharSequence msg =
              (toGive == 1) ? getActivity().getText(R.string.ihm_exchange_to_many)
                  : getActivity()
                  .getString(R.string.ihm_exchange_to_many_s,
                      Integer.toString(toGive));
          showMessage(msg, R.drawable.exchange, 1500);
        }
      }
      getSouthActionBar().enableButton(0, (selectedCards.size() == toGive));
      updateCardLayout();
    }
  }

  private void deselectCard(CardView presCardViewId) {
    presCardViewId.setSelected(false);
    if (selectedCards.contains(presCardViewId)) {
      selectedCards.remove(presCardViewId);
    }
  }

  private boolean isRevolution() {
    return gameCtrl.getGameContext().isUnderRevolution();
  }

  /**
   * Counts the moves whose cards include the whole selection and stops at the second one, so true
   * means exactly one candidate move. No matching move gives false.
   */
  private boolean matchesUniqueMove(List<PresidentCard> cardList) {
    int matchingCount = 0;
    for (CardMove move : possibleMoves) {
      if (move.cardList.containsAll(cardList)) {
        matchingCount++;
      }
      if (matchingCount > 1) {
        return false;
      }
    }
    return matchingCount == 1;
  }

  /**
   * True when some move has the selection's size and all its cards are selected, meaning the
   * selection is exactly that move in any order.
   */
  private boolean containsExactMove(List<PresidentCard> cardList) {
    boolean matches = false;

    for (CardMove move : possibleMoves) {
      if (move.cardNum == cardList.size()) {
        boolean sameCards = true;
        for (PresidentCard card : move.cardList) {
          if (!cardList.contains(card)) {
            sameCards = false;
            break;
          }
        }
        if (sameCards) {
          matches = true;
          break;
        }
      }
    }
    return matches;
  }

  /**
   * check we can play that cards
   */
  private boolean isValidPlay(List<PresidentCard> cardsList) {
    // Makes two checks. First, when leading and the two play-alone rules are not both on, at least
    // one card must be below TWO's rank, or be a two or joker allowed alone. Second, every card
    // must share one value, skipping twos or jokers that the completion rules allow, and the first
    // other card sets that value. Example: 7, 7, 2 with completion by two passes; 7, 8 fails.
    final boolean isJokerWild =
        gameCtrl.getGameRules().isCanPlayTwoAlone() && gameCtrl.getGameRules().isCanPlayJokerAlone();
    if (!isJokerWild && gameCtrl.getGameContext().getCurrentFold().isEmpty()) {
      // first card to play
      boolean ok = false;
      for (PresidentCard card : cardsList) {
        int currentValue = card.getFigureValue(isRevolution());
        if (currentValue < PresidentCardPackage.TWO.getNormalRank()
            || currentValue == PresidentCardPackage.TWO.getNormalRank() && gameCtrl
            .getGameRules().isCanPlayTwoAlone()
            || currentValue == PresidentCardPackage.JOKER.getNormalRank() && gameCtrl.getGameRules().isCanPlayJokerAlone()) {
          ok = true;
          break;
        }
      }
      if (!ok) {
        return ok;
      }
    }
    // A value of 0 means no reference value has been set yet.
    int value = 0;
    for (PresidentCard card : cardsList) {
      int currentValue = card.getFigureValue(isRevolution());
      if (value == 0) {
        // a joker or two completing the cards does not set the value
        if (card.getFigureValue(isRevolution()) == PresidentCardPackage.JOKER
            .getNormalRank()
            && gameCtrl.getGameRules().isAllowToCompleteWithJoker()
            || card.getFigureValue(isRevolution()) == PresidentCardPackage.TWO.getNormalRank()
            && gameCtrl.getGameRules().isAllowToCompleteWithTwo()) {
        } else {
          value = currentValue;
        }
      }

      if (value != 0 && value != currentValue) {
        if (card.getFigureValue(isRevolution()) == PresidentCardPackage.JOKER
            .getNormalRank()
            && gameCtrl.getGameRules().isAllowToCompleteWithJoker()
            || card.getFigureValue(isRevolution()) == PresidentCardPackage.TWO.getNormalRank()
            && gameCtrl.getGameRules().isAllowToCompleteWithTwo()) {
        } else {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Each view missing from the activity is skipped. Otherwise the token and the table background
   * follow the revolution flag.
   */
  public void updateRevolutionView() {
    if (gameCtrl == null) {
      return;
    }
    View revolutionToken = findView(R.id.RevolutionToken);
    if (revolutionToken != null) {
      revolutionToken.setVisibility(gameCtrl.getGameContext().isUnderRevolution() ? View.VISIBLE
          : View.GONE);
    }
    View carpetView = findView(R.id.CarpetView);
    if (carpetView != null) {
      carpetView
          .setBackgroundResource(gameCtrl.getGameContext().isUnderRevolution() ? R.drawable.pres_revolution_table_background
              : R.drawable.pres_table_background);
    }
  }

  /**
   * Re-derives every card's margin from its state: selected cards use selectedTopMargin, clickable
   * cards enabledTopMargin, and the rest disabledTopMargin. Focus highlighting applies only
   * without a touchscreen; otherwise the background is cleared.
   */
  private void updateCardLayout() {
    ViewGroup playingZone = getPlayerPlayingZone();
    for (int i = 0, n = playingZone.getChildCount(); i < n; i++) {
      final View childView = playingZone.getChildAt(i);
      if (childView instanceof CardView) {
        final PresidentCardLayoutParams playerMarginParams =
            (PresidentCardLayoutParams) childView
                .getLayoutParams();
        if (selectedCards != null && selectedCards.contains(childView)) {
          playerMarginParams.topMargin = playerMarginParams.selectedTopMargin;
          ((CardView) childView).updateBackground(!childView.hasFocus());
        } else {
          if (childView.isClickable()) {
            playerMarginParams.topMargin = playerMarginParams.enabledTopMargin;
            if (childView.hasFocus() && !ScreenUtils.hasTouchscreen(getActivity())) {
              ((CardView) childView).updateBackground(false);
            } else {
              ViewUtils.setBackgroundCompat(childView, null);
            }
          } else {
            playerMarginParams.topMargin = playerMarginParams.disabledTopMargin;
            if (childView.hasFocus() && !ScreenUtils.hasTouchscreen(getActivity())) {
              ((CardView) childView).updateBackground(false);
            } else {
              ViewUtils.setBackgroundCompat(childView, null);
            }
          }
        }
        childView.setLayoutParams(playerMarginParams);
      }
    }
    playingZone.forceLayout();
  }

  /**
   * A card fits when some move contains all selected cards and that move either has the card's
   * rank, lists the card, or has wild cards that the joker or two completion rule lets this card's
   * figure type (0 or 13) fill. A null move list means no card fits.
   */
  private boolean canPlayCard(List<CardMove> possibleMoves,
                              List<PresidentCard> selectedCardList, PresidentCard card) {
    if (possibleMoves != null) {
      for (CardMove move : possibleMoves) {
        if (containsAllCards(selectedCardList, move)
            && (move.cardRank == card.getFigureValue(isRevolution())
            || move.cardList.contains(card)
            || gameCtrl.getGameRules().isAllowToCompleteWithJoker() && move.hasWildCards
            && card.getFigure().getType() == 0
            || gameCtrl.getGameRules().isAllowToCompleteWithTwo() && move.hasWildCards
            && card.getFigure().getType() == 13)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * True when previous plus current is a subset of some legal move. A null previous counts as
   * empty, and null moves count as none.
   */
  private static boolean canExtendMove(List<CardMove> possibleMoves,
                                       List<PresidentCard> previous, PresidentCard current) {
    if (possibleMoves != null) {
      List<PresidentCard> list = new ArrayList<PresidentCard>(7);
      if (previous != null) {
        list.addAll(previous);
      }
      list.add(current);
      for (CardMove move : possibleMoves) {
        if (containsAllCards(list, move)) {
          return true;
        }
      }
    }
    return false;
  }

  private static boolean containsAllCards(List<PresidentCard> selectedCardList,
                                   CardMove move) {
    // An empty or null selection is contained in every move.
    if (selectedCardList == null || selectedCardList.isEmpty()) {
      return true;
    } else {
      for (PresidentCard card : selectedCardList) {
        if (!move.cardList.contains(card)) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Lowers every selected view and empties the list. Margins follow on the next updateCardLayout
   * or layoutPlayingCards.
   */
  private void deselectAllCards() {
    if (selectedCards != null) {
      for (CardView presCardView : selectedCards) {
        presCardView.setSelected(false);
      }
      selectedCards.clear();
    }
  }

  /**
   * tells if all cards are of the same rank
   * 
   * @return false if ranks are not the same
   */
  private static boolean allSameRank(List<PresidentCard> playCardNum) {
    // Compares normal ranks, ignoring revolution. An empty list counts as having one rank.
    int ref = -1;
    for (PresidentCard card : playCardNum) {
      if (ref == -1) {
        ref = card.getFigure().getNormalRank();
      } else {
        boolean same = ref == card.getFigure().getNormalRank();
        if (!same) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Controller list position 0 is treated as the human throughout this class, and
   * layoutPlayingCards also reads position 0.
   */
  public PresidentPlayerCtrl2 getHumanPlayer() {
    return gameCtrl.getCtrlList().get(0);
  }

  public PresScorePanel getScorePanel() {
    return ((PresScorePanel) findView(R.id.scoreView));
  }

  private void resetPlayerViews() {
    for (PlayerView playerView : playerViews.values()) {
      playerView.hideMessage(true);
      playerView.refreshBackground();
    }
  }

  /**
   * Runs when play is allowed, or when finished forces it. It closes the timing span and restarts
   * it, clears player highlights, and brings up the score panel, animated only when asked and when
   * animations are on, while tinting the status bar.
   */
  public void showRoundEnd(boolean finished, boolean animate) {
    if (canPlay() || finished) {
      fastMode = false;
      accumulateTime(true);
      resetPlayerViews();
      final PresScorePanel scoreView = getScorePanel();
      if (scoreView != null) {
        scoreView.setFinished(finished);
        scoreView.setShown(animate && areAnimationsEnabled());
        scoreView.bringToFront();

        scoreView.setVisibility(View.VISIBLE);
        ViewUtils.setStatusBarColorCompat(getActivity().getWindow(),
            ViewUtils.getColorCompat(getActivity(), R.color.ScoreBackColor));
      }
    }
  }

  /**
   * Applies the choice made at round end, and increments the numReplays preference on each call.
   * activate hides the scores and opens the pause menu. At game end without replay, non-debug
   * games are saved and reported, then the saved game and graph preferences are cleared and the
   * activity goes back. Otherwise the next round is posted, with arg2 1 for replay.
   */
  public void handleRoundEndChoice(boolean activate, boolean replay) {
    final PresidentActivity activity = getActivity();
    if (activity == null) {
      return;
    }
    activity.setIntPref("numReplays", activity.getIntPref("numReplays") + 1);
    fastMode = false;
    if (canPlay() || activate) {
      // hide scores
      final PresScorePanel scoreView = getScorePanel();
      if (scoreView != null) {
        scoreView.setVisibility(View.GONE);
      }
      if (activate) {
        showPauseMenu(-1);
        return;
      }

      // this is end of the game
      if (gameCtrl.getGameContext().isFinished() && !replay) {
        if (!gameCtrl.isDebugGame()) {
          gameCtrl.saveGame();
          PresidentAchievements achievements =
              activity.getPresidentApplication().getAchievements();
          if (achievements != null) {
            achievements.onGameFinished(gameCtrl);
          }
          gameCtrl.getPointManager().getScoreDifference(gameCtrl.getGameRules(),
              getHumanPlayer());
          activity.getPresidentApplication().trackEvent();
          getGameModeName(gameCtrl);
        }

        gameCtrl.markClean();

        ((PresidentFragment) fragment).attachView(activity, null);
        activity.clearSavedGame(gameCtrl.isDebugGame());
        activity.setStringPref("hiddenGraphPosition", "");
        activity.setStringPref("hiddenGraphScore", "");
        activity.handleGoBack(null);
      } else {
        sendGameMessageDelayed(MSG_NEXT_ROUND, replay ? 1 : 0, 10);
      }
    }
  }

  /**
   * The reference is cleared only when the popup was showing. A popup that is already hidden stays
   * referenced until the next showMessage replaces it.
   */
  protected void dismissMessage() {
    if (messagePopup != null) {
      if (messagePopup.isShowing()) {
        messagePopup.dismiss();
        messagePopup = null;
      }
    }
  }

  /**
   * Only one popup exists at a time: the current one is dismissed before a new one is created.
   */
  private void showMessage(CharSequence message, int iconId, int duration) {
    dismissMessage();
    messagePopup = new IngameNotification(getActivity());
    messagePopup.showMessage(iconId, message, duration);
  }

  /**
   * Every message has what set to MSG_GAME_ACTION. arg1 holds the action code and arg2 holds a
   * seat index or a flag. Messages that arrive while the view is inactive or the pause menu
   * is open are dropped. resumeGame clears the queue and posts the right next step again.
   */
  @Override
  public boolean handleMessage(Message msg) {
    // check we can play
    if (!canPlay()) {
      return false;
    }
    switch (msg.arg1) {
      case MSG_PLAYER_PLAYS:
        handleTurn(gameCtrl.getPlayerAt(msg.arg2));
        return true;
      case MSG_START_GAME:
        createPlayerViews();
        restartRound(false);
        markStartTime();
        return true;
      case MSG_SHOW_PLAYER_MESSAGE:
        setPlayerMessage(gameCtrl.getPlayerAt(msg.arg2), (CharSequence) msg.obj);
        return true;
      case MSG_PLAY_HUMAN:
        if (awaitingHuman) {
          dismissMessage();
          List<PresidentCard> cardList =
              new ArrayList<PresidentCard>(selectedCards.size() + 1);
          for (CardView playerViews : selectedCards) {
            cardList.add(playerViews.getCard());
          }
          playHumanCards(cardList);
        }
        return true;
      case MSG_HUMAN_PASS:
        boolean isSqueezed = gameCtrl.isTieOnLastFold();
        passHumanTurn(false, isSqueezed, gameCtrl.isLastFoldRepeated());
        return true;
      case MSG_NEXT_ROUND:
        restartRound(msg.arg2 == 1);
        return true;
      case MSG_SHOW_ROUND_END:
        showRoundEnd(msg.arg2 == 1, true);
        return true;
      case MSG_FAST_ROUND_END:
        // Fast mode cuts the card delay to 1 ms and the animation delay to 0. Under IHMEndManually
        // with a decided trick, it also clicks the pending Next trick button so the round keeps
        // moving.
        fastMode = true;
        getSouthActionBar().setVisibility(View.GONE);
        if (getActivity().getBooleanPref("IHMEndManually", false)
            && gameCtrl.getEndCondition() != PresidentGameContext.STATE_INIT) {
          getSouthActionBar().clickFirstButton();
        }
        return true;
      case MSG_END_ROUND:
        if (getFoldZoneView() != null) {
          getFoldZoneView().clearViews();
          getSouthActionBar().setVisibility(View.GONE);
        }
        showRoundEnd(false, true);
        return true;
      case MSG_GIVE_BEST_CARDS:
        autoConfirmExchange();
        return true;
      case MSG_GIVE_WORST_CARDS:
        confirmExchange();
        return true;
      case MSG_PROCESS_HUMAN_TURN:
        processHumanTurn();
        return true;
      case MSG_TRICK_END:
        handleTrickEnd(gameCtrl.getPlayerAt(msg.arg2));
        return true;
      case MSG_SWEEP_TABLE:
        sweepTableToFold();
        return true;
      default:
        return false;
    }
  }

  // Settings
  private boolean areAnimationsEnabled() {
    return getActivity().getBooleanPref("showAnimations", true);
  }

  private boolean isDebugOpponents() {
    return getActivity().getBooleanPref("debugOpponents", false);
  }

  private boolean isAlwaysClickOnPlay() {
    return getActivity().getBooleanPref("IHMAlwaysClickOnPlay", false);
  }

  /**
   * Returns 1 ms in fast mode. Otherwise it returns the cardSpeed_ preference (default 600), plus
   * a third when animations are off, so 600 becomes 800.
   */
  private long getCardDelay() {
    if (fastMode) {
      return 1;
    }

    int res = (int) (float) getActivity().getIntPrefOrDefault("cardSpeed_", 600);
    if (!areAnimationsEnabled()) {
      res += (res / 3);
    }
    return res;
  }

  /**
   * -1 means not computed yet. The computed value is never -1, so the CPU reading is taken at most
   * once per view.
   */
  private int cachedAnimationDelay = -1;

  /**
   * Returns 0 in fast mode or with animations off. Otherwise the value is computed once from the
   * CPU reading and cached.
   */
  private long getAnimationDelay() {
    if (fastMode) {
      return 0;
    }

    if (!areAnimationsEnabled()) {
      return 0;
    }
    if (cachedAnimationDelay == -1) {
      cachedAnimationDelay = computeDefaultAnimationDelay();
    }
    return cachedAnimationDelay;
  }

  /** animation duration derived from the cpu frequency **/
  private static int computeDefaultAnimationDelay() {
    // Worked examples: a reading of 20000 gives curSpeed 200; 100 * ln 200 is about 529.8, minus
    // 200 and 190 gives about 139.8, and times 1.4 gives 195. A reading of 150000 falls below the
    // floor of 60 and gives 84. If the reading fails, the result is 60 on KitKat and later and 100
    // otherwise, with no 1.4 factor.
    float res = 0;
    try {
      double curSpeed = AsyncUtils.readMaxCpuFreq() / 100.0;
      res = (float) (100 * Math.log(curSpeed));
      res = Math.max(60, res - (int) curSpeed - 190);
    } catch (Exception e) {
      Log.e("PresGameView", "Cannot get default animation", e);
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 60 : 100;
    }
    return (int) (1.4f * res);
  }

  private void setPlayerMessage(PresidentPlayerCtrl2 player, CharSequence text) {
    playerViews.get(player).showMessage(text, false);
  }
}
