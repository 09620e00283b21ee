/*
 * Runs one President card game from setup to the end of each round. startGame seats the player
 * controllers in a cycle, registers each one as a listener, and builds the deck and the shared
 * PresidentGameContext. By the state codes they set, a round then moves through selectDealer,
 * dealCards, exchangeCards, chooseFirstPlayer, repeated playCards calls and endRound. The context
 * holds the shared round state: the fold, the finish order, the pass lists, the exchange lists and
 * the revolution flag. The point manager keeps the results of past rounds, listeners are notified
 * while holding this object's lock, and tick bumps a change counter after each step.
 */
package com.valtavik.president.ctrl;

import com.valtavik.president.base.PresidentGameEvents;
import com.valtavik.president.model.AdvicePlayedCards;
import com.valtavik.president.model.AdvicePokerPlayedCards;
import com.valtavik.president.model.CycleList;
import com.valtavik.president.model.PlayerInfo;
import com.valtavik.president.model.PresidentCard;
import com.valtavik.president.model.PresidentCardPackage;
import com.valtavik.president.model.PresidentFoldSplit;
import com.valtavik.president.model.PresidentGameContext;
import com.valtavik.president.model.PresidentGameRound;
import com.valtavik.president.model.PresidentGameRules;
import com.valtavik.president.util.RandUtils;
import com.valtavik.president.logging.Log2;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Controller which handles the game progression.
 */
public class PresidentGameCtrl implements Serializable
{
   private static final long serialVersionUID = -6520564673047021567L;

   /**
    * Default version of the new games.
    */
   public static int defaultVersion = 6;

   /**
    * The card package used by the game.
    */
   private PresidentCardPackage cardPackage;
   /**
    * List of the {@link PresidentGameEvents} listening to the {@link PresidentGameCtrl}.
    */
   protected transient List<PresidentGameEvents> listeners;
   /**
    * List of the player controllers which participated to the game.
    */
   private CycleList<PresidentPlayerCtrl2> ctrlList;
   /**
    * The dealer of the current round.
    */
   private PresidentPlayerCtrl2 dealer;
   /**
    * True if the current round ended.
    */
   private boolean roundEnded;
   /**
    * True once {@link #markClean()} has been called.
    */
   private boolean clean;

   /**
    * Parsed from the hash key in startGame, then replaced by the id the db adapter creates when
    * one is set and the game is not a debug game; recordTurn and finishGame are keyed by it.
    */
   private long gameId;
   /**
    * Transient, so it is null after deserialization until setDbAdapter is called again; every use
    * here checks it for null first.
    */
   private transient PresidentSearchNode dbAdapter;
   /**
    * Cached result of hasMaxStreak, where null means not computed yet; endRound clears it after
    * recording a round so the next check sees the new history.
    */
   private Boolean isPresidentMaxStreak;
   /**
    * Shared round state that nearly every method reads and mutates; created in startGame, so most
    * methods require startGame to have run first.
    */
   private PresidentGameContext gameContext;
   private PresidentGameRules gameRules;
   /**
    * Change counter bumped by tick after each state transition, letting a poller compare
    * getTimestamp values to detect progress.
    */
   private long timestamp;
   private Date startDate;
   /**
    * Set from the static defaultVersion at construction and serialized, so isCurrentVersion tells
    * whether a restored game was created under the current default.
    */
   private int version;
   private PresidentPointManager pointManager;
   /**
    * Updated by dealCards, chooseFirstPlayer and playCards so observers can ask whose turn it is
    * without replaying the logic.
    */
   private PresidentPlayerCtrl2 nextPlayerToPlay;
   private boolean isDebugGame;
   /**
    * Accumulated only through addGameDuration; nothing here measures time itself.
    */
   private long gameDuration;

   /**
    * Create a new {@link PresidentGameCtrl}.
    */
   public PresidentGameCtrl()
   {
      // The initial capacity is only a sizing hint; the player controllers join this list in
      // startGame.
      listeners = new ArrayList<PresidentGameEvents>(6);
      ctrlList = new CycleList<PresidentPlayerCtrl2>();
      version = defaultVersion;
      cardPackage = new PresidentCardPackage();
   }

   /**
    * Debug games skip dealing, random dealer choice, db game creation and the round clock, and
    * endRound marks them finished after every round.
    */
   public final void setDebugGame()
   {
      isDebugGame = true;
   }

   public final boolean isDebugGame()
   {
      return isDebugGame;
   }

   /**
    * Start a new game.
    */
   public final void startGame(String hashKey, PresidentGameRules gameRules, List<PresidentPlayerCtrl2> playerRegistry)
   {
      // Accepts between 2 and 7 players inclusive; anything else throws before any state is
      // touched.
      int playerCount = playerRegistry.size();

      if (playerCount > 7 || playerCount < 2)
      {
         throw new RuntimeException("Not enough or two many players : " + playerCount);
      }

      tick();
      this.gameRules = gameRules;
      // Long.parseLong throws NumberFormatException for a non-numeric key, leaving the rules
      // already set but no players attached.
      this.gameId = Long.parseLong(hashKey);

      // Attach players to the game
      for (PresidentPlayerCtrl2 ctrl : playerRegistry)
      {
         // Each player controller is also a listener, so it receives every game event fired below.
         addListener(ctrl);
         ctrlList.add(ctrl);
      }

      pointManager = new PresidentPointManager();

      // build cards
      cardPackage.resetDeck(gameRules.getNumCards());

      // create the context
      gameContext = new PresidentGameContext(gameRules, ctrlList);
      // The count is read again from the cycle list, which is the value the db entry is created
      // with.
      gameContext.setCurrentState(PresidentGameContext.STATE_INIT);
      playerCount = ctrlList.size();

      // allocate the game id (for persistence)
      if (dbAdapter != null && !isDebugGame)
      {
         try
         {
            // A failure here is only logged, so the game continues with the id parsed from the
            // hash key.
            gameId = dbAdapter.createGame(this.gameRules.getWinType(), playerCount);
         }
         catch (Throwable t)
         {
            Log2.log("Stats", "Error with db adapter (createNewGameEntry)", t);
         }
      }

      // notify the start of the game
      notifyPlayerList();
      initStartDate();
   }

   public final PresidentPlayerCtrl2 getDealer()
   {
      return dealer;
   }

   /**
    * Listeners hear onRoundEnd before the starting hands are recorded into the game stats.
    */
   public final void finishRound()
   {
      synchronized (this)
      {
         for (PresidentGameEvents listener : listeners)
         {
            listener.onRoundEnd();
         }
      }
      gameContext.getGameStat().recordStartingHands(ctrlList);
   }

   public final void setDealer(PresidentPlayerCtrl2 dealer)
   {
      this.dealer = dealer;
   }

   /**
    * When the current state code lies between the deal and fold states, the round is already
    * underway, so repeated calls keep the dealer and start no new round.
    */
   public final void selectDealer()
   {
      if (gameContext.getCurrentState() >= PresidentGameContext.STATE_DEAL
         && gameContext.getCurrentState() <= PresidentGameContext.STATE_FOLD)
      {
         // do not reset the dealer
         return;
      }

      gameContext.setCurrentState(PresidentGameContext.STATE_DEAL);

      // In debug or replay mode the dealer is left as set through setDealer or a previous round.
      if (!isDebugGame && !gameContext.isReplayMode())
      {
         if (dealer == null)
         {
            // First round
            CycleList<PresidentPlayerCtrl2> list = ctrlList;
            int playerCount = ctrlList.size();
            // The first dealer is a uniformly random seat.
            dealer = list.get(RandUtils.getRandom().nextInt(playerCount));
         }
         else
         {
            // With win type 0 and the looser-starts rule, the dealer becomes the seat before the
            // previous round's last finisher. For example, with order [A,B,C,D] the dealer is
            // previousPlayer(D), so nextPlayer(dealer), which dealCards makes first to play, is D.
            if (gameRules.getWinType() == 0 && gameRules.isLooserStartNextRound() && !pointManager.getGameRoundList().isEmpty())
            {
               // The looser of the previous round will start
               List<PresidentPlayerCtrl2> playerList = pointManager.getGameRoundList().getLast().getPlayerOrder();
               PresidentPlayerCtrl2 looser = playerList.get(playerList.size() - 1);
               dealer = previousPlayer(looser);
            }
            else if (gameRules.getWinType() == 3 && gameRules.isLooserStartNextRound() && !pointManager.getGameRoundList().isEmpty())
            {
               PresidentPlayerCtrl2 looser;
               // Index 0 of the saved exchange list is the giving loser of the previous round,
               // either the last finisher or, in poker exchange, the player endRound picked.
               if (!gameContext.getSavedExchangedList().isEmpty())
               {
                  //	The looser looser of the previous round will start
                  looser = gameContext.getSavedExchangedList().get(0);
               }
               else
               {
                  // The looser of the previous round will start (without looser of looser clause)
                  LinkedList<PresidentPlayerCtrl2> playerList = pointManager.getGameRoundList().getLast().getPlayerOrder();
                  looser = playerList.getLast();
               }
               dealer = previousPlayer(looser);
            }
            else
            {
               // Next player is after the current dealer
               dealer = nextPlayer(dealer);
            }
         }
      }

      // A new round starts in the context and roundEnded is reset, so isRoundEnded turns true
      // again only through endRound.
      gameContext.startNewRound(dealer);
      roundEnded = false;
      tick();
   }

   /**
    * The saved exchange list holds giver and receiver pairs, with givers at even and receivers at
    * odd indices, and this method pairs each entry with its neighbour. With [D,A,C,B], C at 2
    * pairs with B at 3, and B at 3 pairs with C at 2. The caller must pass a list member: for an
    * absent player indexOf gives -1, which is odd in Java, so pos becomes -2 and get throws.
    */
   public final PresidentPlayerCtrl2 exchangeCards(PresidentPlayerCtrl2 looser, List<PresidentCard> looserCards)
   {
      List<PresidentPlayerCtrl2> playerSequence = gameContext.getSavedExchangedList();
      int pos = playerSequence.indexOf(looser);
      if (pos % 2 == 0)
      {
         pos++;
      }
      else
      {
         pos--;
      }

      PresidentPlayerCtrl2 winner = playerSequence.get(pos);

      // The cards leave the giver's hand and go to the partner through setHand.
      looser.getPlayer().removeCards(looserCards);
      winner.setHand(looserCards);
      // Removing the giver from the pending list records that this exchange is done; the saved
      // list keeps the full pairing for later lookups.
      gameContext.getPlayerExchangedList().remove(looser);

      looserCards.size();
      synchronized (this)
      {
         for (PresidentGameEvents listener : listeners)
         {
         }
      }
      tick();

      // The context logs the exchange against the two players' infos, not their controllers.
      gameContext.addExchange(looser.getPlayer(), winner.getPlayer(), looserCards);

      return winner;
   }

   /**
    * The deal happens only outside debug mode, but the first player to act is set in every case.
    */
   public final void dealCards()
   {
      if (!isDebugGame)
      {
         gameContext.setCurrentState(PresidentGameContext.STATE_EXCHANGE);

         int nextPlayerCount = ctrlList.size();
         synchronized (this)
         {
            for (PresidentGameEvents listener : listeners)
            {
               listener.onRoundDealt(nextPlayerCount);
            }
         }

         // Clear the current cards
         for (PresidentPlayerCtrl2 ctrl : ctrlList)
         {
            ctrl.getPlayer().clearHand();
         }

         // Replay mode restores the deck saved by an earlier deal. Otherwise a fresh deck is
         // built, shuffled and saved, which is what lets a replay reproduce the same hands.
         if (gameContext.isReplayMode())
         {
            cardPackage.restoreDeck();
         }
         else
         {
            cardPackage.resetDeck(gameRules.getNumCards());

            // Shuffle the new deck
            cardPackage.shuffle();
            cardPackage.saveDeck();
         }

         // Draw the cards for each player sequentially
         PresidentPlayerCtrl2 looser = dealer;
         while (!cardPackage.isDeckEmpty())
         {
            looser = nextPlayer(looser);
            looser.addCards(new PresidentCard[]{cardPackage.drawCard()});
         }

         gameContext.recordHandHistory(ctrlList);
      }

      // The seat after the dealer plays first, matching the dealer choice in selectDealer.
      nextPlayerToPlay = nextPlayer(dealer);
      tick();
   }

   /**
    * Clears the fold for the given round and retires players who can no longer take part. It
    * returns null when nobody is left, or otherwise the first seat from the last fold winner
    * onward that is unfinished and can act.
    */
   public final PresidentPlayerCtrl2 chooseFirstPlayer(int numRound)
   {
      // reset the gameContext
      gameContext.resetFold(numRound);
      // In win types other than 0, the round ends once anyone has finished, so every player is
      // marked finished.
      if (gameRules.getWinType() != 0)
      {
         int activePlayers = getActivePlayerCount();
         if (activePlayers < ctrlList.size())
         {
            for (PresidentPlayerCtrl2 p : ctrlList)
            {
               gameContext.markFinished(p);
            }
         }
      }

      // A single remaining active player cannot form a fold, so everyone is marked finished.
      if (getActivePlayerCount() == 1)
      {
         for (PresidentPlayerCtrl2 p : ctrlList)
         {
            gameContext.markFinished(p);
         }
      }

      gameContext.setLastSquizzedPlayer(null);

      // Precondition to start a round
      if (!gameRules.isCanPlayTwoAlone() || !gameRules.isCanPlayJokerAlone())
      {
         // Check the player who possess lower cards
         int activePlayers = getActivePlayerCount();
         List<PresidentPlayerCtrl2> data = new ArrayList<PresidentPlayerCtrl2>(ctrlList.size());
         for (PresidentPlayerCtrl2 p : ctrlList)
         {
            if (!p.getPlayer().getHand().isEmpty())
            {
               boolean found = false;
               for (PresidentCard card : p.getPlayer().getHand())
               {
                  int figure = card.getFigureValue(gameContext.isUnderRevolution());
                  if (figure < PresidentCardPackage.TWO.getNormalRank() ||
                     (figure == PresidentCardPackage.TWO.getNormalRank() && gameRules.isCanPlayTwoAlone()) ||
                     (figure == PresidentCardPackage.JOKER.getNormalRank() && gameRules.isCanPlayJokerAlone()))
                  {
                     found = true;
                     break;
                  }
               }

               if (!found)
               {
                  data.add(p);
               }
            }
         }

         // Players are retired only when every active player is stuck. For example, with 3 active
         // players all holding only banned twos and jokers, all 3 are marked finished and the
         // method returns null below.
         if (data.size() == activePlayers)
         {
            for (PresidentPlayerCtrl2 remove : data)
            {
               gameContext.markFinished(remove);
            }
         }
      }

      if (getActivePlayerCount() == 0)
      {
         return null;
      }

      // The search starts at lastFoldWinner, which playCards sets when a fold ends, and moves in
      // play direction.
      PresidentPlayerCtrl2 nextPlayer = gameContext.lastFoldWinner;
      while (gameContext.getRoundFinishOrder().contains(nextPlayer) || !canPlayerAct(nextPlayer))
      {
         nextPlayer = nextPlayer(nextPlayer);
      }

      tick();
      nextPlayerToPlay = nextPlayer;

      return nextPlayer;
   }

   /**
    * Check whether a player has reached the maximum President streak.
    */
   public final boolean hasMaxStreak()
   {
      // The result is cached in isPresidentMaxStreak until endRound clears it.
      if (isPresidentMaxStreak == null)
      {
         if (gameRules.getWinType() == 0)
         {
            int size = pointManager.getGameRoundList().size();
            int streakMode = gameRules.getMaxPresidentStreak();
            int streak = gameRules.getMaxPresidentStreakValue();

            // A streak is only checked for win type 0 with a positive mode and length and at least
            // that many recorded rounds.
            if (size >= streak && streakMode > 0 && streak > 0)
            {
               boolean strictStreak = false;
               boolean strictOrderStreak = streakMode == 2;
               boolean strictEqualStreak = streakMode == 3;

               PresidentPlayerCtrl2 top1 = null;
               PresidentPlayerCtrl2 top2 = null;
               PresidentGameRound baseGameRound = null;
               int streakValue = 0;
               // The walk runs from the newest round to older ones. Mode 3 needs the full finish
               // order to equal the newest round's order, mode 2 needs the same first and second
               // finishers, and any other positive mode needs only the same first finisher.
               for (int i = size - 1; i >= 0; i--)
               {
                  PresidentGameRound gr = pointManager.getGameRoundList().get(i);
                  if (strictEqualStreak)
                  {
                     if (baseGameRound != null)
                     {
                        strictStreak = true;
                        int playerCount = gr.getPlayerOrder().size();
                        for (int j = 0; j < playerCount; j++)
                        {
                           // Players are compared by reference, position by position.
                           if (gr.getPlayerOrder().get(j) != baseGameRound.getPlayerOrder().get(j))
                           {
                              strictStreak = false;
                              break;
                           }
                        }

                        // The newest round counts as 1 without a check, so a streak is only
                        // reported once a later match reaches the length. With length 3 and
                        // presidents A, A, A in the last three rounds, the count goes 1, 2, 3 and
                        // the flag becomes true.
                        if (strictStreak)
                        {
                           streakValue++;
                           if (streakValue >= streak)
                           {
                              isPresidentMaxStreak = true;
                              break;
                           }
                        }
                        else
                        {
                           break;
                        }
                     }
                     else
                     {
                        // start the historic : every game round is a match
                        baseGameRound = gr;
                        streakValue++;
                     }
                  }
                  else
                  {
                     if (top1 == null)
                     {
                        top1 = gr.getPlayerOrder().get(0);
                        top2 = gr.getPlayerOrder().get(1);
                        streakValue++;
                     }
                     else if (top1 == gr.getPlayerOrder().get(0) && (top2 == gr.getPlayerOrder().get(1) || !strictOrderStreak))
                     {
                        // the next game is a match
                        streakValue++;
                        if (streakValue >= streak)
                        {
                           isPresidentMaxStreak = true;
                           break;
                        }
                     }
                     else
                     {
                        // cancel current streak
                        break;
                     }
                  }

                  // A round flagged as a streak reset still counts, but no older round is looked
                  // at.
                  if (gr.isPresidentStreakReset())
                  {
                     break;
                  }
               }
            }
         }
         if (isPresidentMaxStreak == null)
         {
            isPresidentMaxStreak = false;
         }
      }

      return isPresidentMaxStreak;
   }

   public final boolean isRoundEnded()
   {
      return roundEnded;
   }

   /**
    * Runs only while the state code is below the waiting state, so a second call does nothing
    * until a new round changes the state.
    */
   public final void endRound(boolean processEndRound)
   {
      if (gameContext.getCurrentState() < PresidentGameContext.STATE_WAITING)
      {
         roundEnded = true;
         gameContext.clearExchangedLists();

         // Players who passed until the very end are moved to the back of the finish order,
         // walking from the last index so that index 0 ends up last. With pass list [X,Y] and
         // order [A,X,B,Y], Y moves first to give [A,X,B,Y], then X moves to give [A,B,Y,X].
         for (int i = gameContext.getPlayerPassedLastTime().size() - 1; i >= 0; i--)
         {
            // Cancel the players who passed to the very end of the round into the looser's position
            PresidentPlayerCtrl2 passed = gameContext.getPlayerPassedLastTime().get(i);

            gameContext.getRoundFinishOrder().remove(passed);
            gameContext.getRoundFinishOrder().addLast(passed);
         }

         // The game is finished after the configured number of rounds, or after any round in debug
         // mode.
         gameContext.setFinished(gameContext.getNumRound() >= gameRules.getMaxRounds() || isDebugGame);
         if (processEndRound)
         {
            // The round is recorded before the exchange list is built, because the poker branch
            // reads the newest recorded round and hasMaxStreak reads the round history.
            pointManager.recordGameRound(this);
         }

         // Let the players know whoever must make a taxe
         int numRound = gameContext.getNumRound();
         // first and last are null when nobody finished, and listeners then receive null players.
         PresidentPlayerCtrl2 first = gameContext.getRoundFinishOrder().isEmpty() ? null : gameContext.getRoundFinishOrder().getFirst();
         PresidentPlayerCtrl2 last = gameContext.getRoundFinishOrder().isEmpty() ? null : gameContext.getRoundFinishOrder().getLast();

         synchronized (this)
         {
            for (PresidentGameEvents listener : listeners)
            {
               listener.onCardsExchanged(numRound, first == null ? null : first.getPlayer(),
                  last == null ? null : last.getPlayer());
            }
         }

         // wait for selecting the first player
         gameContext.lastFoldWinner = null;
         isPresidentMaxStreak = null;

         gameContext.getPlayerExchangedList().clear();

         // When the round is not processed, the exchange list is restored from the copy the
         // context kept before saving instead of being rebuilt.
         if (!processEndRound)
         {
            gameContext.getPlayerExchangedList().clear();
            gameContext.getPlayerExchangedList().addAll(gameContext.getPlayerExchangedListBeforeSaving());
         }
         else
         {
            // In poker exchange the receiver is the first finisher, and the giver is chosen by
            // scanning from the last finisher upward. Among players tied with the last finisher's
            // round score, the one with fewer total points wins, and on equal points the one
            // farther from the first finisher in play direction. The scan stops at the first lower
            // round score and skips higher ones.
            if (gameRules.isPokerMode() && gameRules.isPokerExchange())
            {
               // Associated action to the playerExchanged state.
               PresidentGameRound lastRound = pointManager.getGameRoundList().getLast();
               PresidentPlayerCtrl2 presidentLooser = lastRound.getPlayerOrder().get(0);
               gameContext.getPlayerExchangedList().add(presidentLooser);

               int count = lastRound.getPlayerOrder().size();
               int tmpScore = 99999;
               int tmpPoint = 0;
               int tmpDistance = -1;
               PresidentPlayerCtrl2 tmpHighestLooser = null;

               // Example: order [A,B,C,D] with round scores D=0, C=0, B=5 and totals D=10, C=8. D
               // starts as the candidate, C ties on score with fewer points and takes over, and B
               // is skipped, giving the list [C,A].
               for (int i = count - 1; i > 0; i--)
               {
                  PresidentPlayerCtrl2 pond = lastRound.getPlayerOrder().get(i);
                  if (tmpHighestLooser == null)
                  {
                     tmpScore = lastRound.getScore(pond);
                     tmpPoint = pointManager.getScore(pond);
                     tmpDistance = seatDistance(presidentLooser, pond);
                     tmpHighestLooser = pond;
                  }
                  else
                  {
                     int newScore = lastRound.getScore(pond);
                     int newDistance = seatDistance(presidentLooser, pond);
                     if (newScore < tmpScore)
                     {
                        break;
                     }
                     else if (newScore == tmpScore)
                     {
                        int newPoint = pointManager.getScore(pond);

                        if (newPoint <= tmpPoint && (newPoint < tmpPoint || tmpDistance < newDistance))
                        {
                           tmpHighestLooser = pond;
                           tmpScore = newScore;
                           tmpPoint = newPoint;
                           tmpDistance = newDistance;
                        }
                     }
                  }
               }

               // The giver goes in front, so it takes the even slot that getCardsToGive uses and
               // the first finisher takes the odd slot.
               gameContext.getPlayerExchangedList().add(0, tmpHighestLooser);

               gameContext.getSavedExchangedList().clear();
               gameContext.getSavedExchangedList().addAll(gameContext.getPlayerExchangedList());
            }
            else if (gameRules.getWinType() == 0 && !hasMaxStreak() || (gameRules.isPokerMode() && gameRules.isPokerExchange()))
            {
               // the looser is exchanging its card with the winner and the second to last is mandatory exchanging with the second winner
               int size = gameContext.getRoundFinishOrder().size();
               gameContext.getPlayerExchangedList().add(gameContext.getRoundFinishOrder().get(size - 1));
               gameContext.getPlayerExchangedList().add(gameContext.getRoundFinishOrder().get(0));

               if (size > 3)
               {
                  gameContext.getPlayerExchangedList().add(gameContext.getRoundFinishOrder().get(size - 2));
                  gameContext.getPlayerExchangedList().add(gameContext.getRoundFinishOrder().get(1));
                  if (size > 5)
                  {
                     gameContext.getPlayerExchangedList().add(gameContext.getRoundFinishOrder().get(size - 3));
                     gameContext.getPlayerExchangedList().add(gameContext.getRoundFinishOrder().get(2));
                  }
               }

               // The saved copy outlives the pending list, which exchangeCards shrinks as
               // exchanges happen, and getCardsToGive, getCardsToGiveBack and selectDealer read
               // it.
               gameContext.getSavedExchangedList().clear();
               gameContext.getSavedExchangedList().addAll(gameContext.getPlayerExchangedList());
            }
         }

         // The finish order and pass list are cleared only after the exchange pairs and the
         // recorded round have been built from them.
         gameContext.getRoundFinishOrder().clear();
         gameContext.getPlayerPassedLastTime().clear();

         // timer management for the next round
         gameContext.setCurrentState(PresidentGameContext.STATE_WAITING);
         if (!isDebugGame)
         {
            gameRules.startClock();
         }
         tick();

         // Store the result
         if (dbAdapter != null && processEndRound)
         {
            try
            {
               dbAdapter.recordTurn(gameId, this);
               if (gameContext.isFinished())
               {
                  synchronized (this)
                  {
                     for (PresidentGameEvents listener : listeners)
                     {
                        listener.onGameStart();
                     }
                  }
               }
            }
            catch (Throwable t)
            {
               Log2.log("Stats", "Error with dbAdapter", t);
            }
         }
      }
   }

   /**
    * Does nothing when no db adapter is set.
    */
   public final void saveGame()
   {
      if (dbAdapter != null)
      {
         dbAdapter.finishGame(gameId, this);
      }
   }

   /**
    * Number of seats to move from the first player to reach the second one.
    */
   private int seatDistance(PresidentPlayerCtrl2 president, PresidentPlayerCtrl2 loser)
   {
      // Counts the steps in play direction from the first player to the second. For example,
      // clockwise over A,B,C,D, the distance from A to C is 2. Both players must be seated in the
      // cycle for the loop to reach its target.
      int i = 0;
      while (president != loser)
      {
         president = nextPlayer(president);
         i++;
      }

      return i;
   }

   /**
    * Number of cards the player at an even position of the saved exchange list gives.
    */
   public final int getCardsToGive(PresidentPlayerCtrl2 player)
   {
      if (gameContext.getSavedExchangedList().isEmpty())
      {
         return 0;
      }

      int total = gameContext.getSavedExchangedList().size();
      int pos = gameContext.getSavedExchangedList().indexOf(player);

      // In poker mode only slot 0 gives, and it gives one card, matching the two-entry list built
      // by endRound's poker branch.
      if (gameRules.isPokerMode())
      {
         return pos == 0 ? 1 : 0;
      }

      // Counts shrink with pair depth and list size. With 6 entries, slot 0 gets 3, slot 2 gets 2
      // and slot 4 gets 1. With 4 entries, slot 0 gets 2 and slot 2 gets 1; with 2 entries, slot 0
      // gets 1. A player not in the list has index -1 and gets 0.
      switch (pos)
      {
         case 0:
            return total == 6 ? 3 : (total == 4 ? 2 : 1);
         case 2:
            return total == 6 ? 2 : 1;
         case 4:
            return 1;
         default:
            return 0;
      }
   }

   /**
    * Number of cards the player at an odd position of the saved exchange list gives back.
    */
   public final int getCardsToGiveBack(PresidentPlayerCtrl2 player)
   {
      if (gameContext.getSavedExchangedList().isEmpty())
      {
         return 0;
      }

      int total = gameContext.getSavedExchangedList().size();
      int pos = gameContext.getSavedExchangedList().indexOf(player);

      if (gameRules.isPokerMode())
      {
         // In poker mode only slot 1, the first finisher, gives back one card.
         return pos == 1 ? 1 : 0;
      }

      // Each odd slot returns as many cards as the even slot it is paired with gives. With 6
      // entries, slot 1 gives 3, slot 3 gives 2 and slot 5 gives 1.
      switch (pos)
      {
         case 1:
            return total == 6 ? 3 : (total == 4 ? 2 : 1);
         case 3:
            return total == 6 ? 2 : 1;
         case 5:
            return 1;
         default:
            return 0;
      }
   }

   public final int getActivePlayerCount()
   {
      // Seated players minus those already in the finish order, which counts correctly only while
      // that order holds no duplicates.
      return ctrlList.size() - gameContext.getRoundFinishOrder().size();
   }

   /**
    * A tie on a fold means that the last 2 splits have the same rank and nobody squizzed.
    */
   public final boolean isTieOnLastFold()
   {
      LinkedList<PresidentFoldSplit> currentFold = gameContext.getCurrentFold();

      // Requires the pass-or-equal rule and at least two splits in the fold, and compares only the
      // two newest splits' ranks. playCards passes this flag into move validation.
      return gameRules.isPassOrEqual() && currentFold.size() > 1 && currentFold.getLast().getRank() == currentFold.get(
         currentFold.size() - 2).getRank() && gameContext.getLastSquizzedPlayer() == null;
   }

   public final boolean isLastFoldRepeated()
   {
      LinkedList<PresidentFoldSplit> currentFold = gameContext.getCurrentFold();

      // True under the equal-squizz rule when the player who spoke last also laid the newest split
      // and that split matches the rank of the one before it.
      return gameRules.isEqualSquizz() && currentFold.size() > 1 && gameContext.getLastTalkingPlayer() == findPlayer(
         currentFold.getLast().getPlayer()) && currentFold.getLast().getRank() == currentFold.get(currentFold.size() - 2).getRank();
   }

   /**
    * Play the cards selected by the player and return the next one to play
    */
   public final PresidentPlayerCtrl2 playCards(PresidentPlayerCtrl2 curPlayer, AdvicePlayedCards playedCards, boolean squizz,
      boolean forcedSquizz)
   {
      LinkedList<PresidentFoldSplit> currentFold = gameContext.getCurrentFold();

      // A player who was squizzed loses that marker as soon as they act again.
      if (gameContext.getLastSquizzedPlayer() == curPlayer)
      {
         gameContext.setLastSquizzedPlayer(null);
      }

      // The last talking player is set before validation, because getEndCondition below reads it.
      gameContext.setLastTalkingPlayer(curPlayer);

      if (MoveRules2.isValidPlay(gameRules, currentFold, playedCards.getCards(), isTieOnLastFold(),
         gameContext.isUnderRevolution()))
      {
         // With replay after a pass allowed, any valid play lets everyone who passed play again
         // this fold.
         if (gameRules.isAllowToReplayAfterPass())
         {
            gameContext.getPlayerPassedThisRound().clear();
         }

         curPlayer.getPlayer().removeCards(playedCards.getCards());
         PresidentFoldSplit split;

         // In poker mode the played cards must be AdvicePokerPlayedCards, or the cast throws
         // ClassCastException.
         if (gameRules.isPokerMode())
         {
            split = new PresidentFoldSplit(curPlayer.getPlayer(), playedCards.getCards(), gameContext.isUnderRevolution(),
               ((AdvicePokerPlayedCards) playedCards).getPokerType());
         }
         else
         {
            split = new PresidentFoldSplit(curPlayer.getPlayer(), playedCards.getCards(), gameContext.isUnderRevolution());
         }

         currentFold.add(split);
         gameContext.setLastSquizzedPlayer(null);
         // A player who plays again no longer counts as having passed until the end.
         gameContext.removePassedLastTime(curPlayer);

         curPlayer.getPlayer().getHand().size();

         synchronized (this)
         {
            for (PresidentGameEvents listener : listeners)
            {
               listener.onSplitFolded(split);
            }
         }

         boolean playedFourOfKind = isFourOfAKind(playedCards.getCards());
         gameContext.recordPlay(curPlayer.getPlayer(), playedCards, squizz, forcedSquizz, false, playedFourOfKind);

         if (gameRules.isPokerMode() && split.getPokerType() > 0)
         {
            gameContext.getGameStat().recordFigure(curPlayer, split.getPokerType());
         }

         gameContext.getGameStat().recordPlayedCards(curPlayer, playedCards.getCards(), gameContext.isUnderRevolution());

         // An empty hand finishes the player. Ending with jokers, or with twos (threes under
         // revolution) when that is forbidden, also marks them as forced last.
         if (curPlayer.getPlayer().getHand().isEmpty())
         {
            gameContext.markFinished(curPlayer);

            if ((gameRules.isCannotEndWithJoker() && MoveRules2.allMatchFigure(PresidentCardPackage.JOKER, playedCards.getCards())) ||
               (gameRules.isCannotEndWithTwo() && !gameContext.isUnderRevolution() && MoveRules2.allMatchFigure(
                  PresidentCardPackage.TWO, playedCards.getCards())) ||
               (gameRules.isCannotEndWithTwo() && gameContext.isUnderRevolution() && MoveRules2.allMatchFigure(
                  PresidentCardPackage.THREE, playedCards.getCards())))
            {
               gameContext.markForcedLast(curPlayer);
            }

            synchronized (this)
            {
               for (PresidentGameEvents listener : listeners)
               {
                  // A player still in the pass-until-end list is ranked from the bottom, so with 4
                  // seats index 0 gives rank 3. Otherwise the rank is the finish order size after
                  // markFinished.
                  int passedRank = gameContext.getPlayerPassedLastTime().indexOf(curPlayer);
                  int rank = passedRank != -1 ? ctrlList.size() - 1 - passedRank : gameContext.getRoundFinishOrder().size();
                  listener.onPlayerFinished(curPlayer.getPlayer(), rank);
               }
            }
         }

         // Four cards of one figure toggle the revolution through toggleRevolution.
         if (playedFourOfKind)
         {
            toggleRevolution(curPlayer);
         }
      }
      else
      {
         // An empty selection is logged as it is, while any other rejected selection is logged
         // under the NOT_ALLOWED marker.
         gameContext.recordPlay(curPlayer.getPlayer(), playedCards.isEmpty() ? playedCards : new AdvicePlayedCards("NOT_ALLOWED"),
            squizz, forcedSquizz, false, false);

         // A squizz is not a pass. The player leaves the pass-until-end list and becomes the last
         // squizzed player, and the stats record either a human being jumped or an AI jumping a
         // human's split.
         if (forcedSquizz || squizz)
         {
            gameContext.removePassedLastTime(curPlayer);
            gameContext.setLastSquizzedPlayer(curPlayer);

            if (!curPlayer.isAi())
            {
               gameContext.getGameStat().recordHumanJumped();
            }
            else if (!findPlayer(gameContext.getCurrentFold().getLast().getPlayer()).isAi())
            {
               gameContext.getGameStat().recordHumanMakeJumped();
            }
         }
         else
         {
            gameContext.addPassedPlayer(curPlayer);
         }

         synchronized (this)
         {
            for (PresidentGameEvents listener : listeners)
            {
               listener.onPlayerPassed(curPlayer.getPlayer());
            }
         }
      }

      PresidentPlayerCtrl2 nextPlayer;
      // STATE_INIT means the fold goes on, and any other code ends it.
      int playedCardsCode = getEndCondition();
      if (playedCardsCode != PresidentGameContext.STATE_INIT)
      {
         // the fold is over
         if (gameContext.getCurrentFold().isEmpty())
         {
            // all players passed
            gameContext.lastFoldWinner = gameContext.getPlayerPassedThisRound().getFirst();
         }
         else
         {
            gameContext.lastFoldWinner = findPlayer(gameContext.getCurrentFold().getLast().getPlayer());
         }

         gameContext.getGameStat().recordFoldWon(gameContext.lastFoldWinner);

         final PresidentPlayerCtrl2 selectedPlayer = gameContext.lastFoldWinner;
         synchronized (this)
         {
            for (PresidentGameEvents listener : listeners)
            {
               listener.onFoldSplitSelected(selectedPlayer.getPlayer(), currentFold, playedCardsCode);
            }
         }

         if (playedCardsCode == PresidentGameContext.STATE_SKIP)
         {
            boolean needToAnnounceSkip = !curPlayer.isAi();
            if (needToAnnounceSkip)
            {
               gameContext.getGameStat().markHumanClearTable();
            }
         }

         // the current player stays the next one to play
         nextPlayer = curPlayer;
      }
      else
      {
         // Without replay after a pass, seats that already passed are skipped, and each skip is
         // logged with the ALREADY_PASSED marker.
         nextPlayer = skipToNextActive(curPlayer);
         if (!gameRules.isAllowToReplayAfterPass())
         {
            // Skip players who'd already passed during this round
            while (gameContext.getPlayerPassedThisRound().contains(nextPlayer))
            {
               gameContext.recordPlay(nextPlayer.getPlayer(), new AdvicePlayedCards("ALREADY_PASSED"), false, false, true, false);
               nextPlayer = skipToNextActive(nextPlayer);
            }
         }
      }

      tick();
      nextPlayerToPlay = nextPlayer;

      return nextPlayer;
   }

   public final PresidentPlayerCtrl2 getNextPlayerToPlay()
   {
      return nextPlayerToPlay;
   }

   private PresidentPlayerCtrl2 skipToNextActive(PresidentPlayerCtrl2 curPlayer)
   {
      PresidentPlayerCtrl2 nextPlayer = nextPlayer(curPlayer);
      // With one or no active players left, the plain next seat is returned even if that player
      // has finished.
      if (getActivePlayerCount() > 1)
      {
         while (gameContext.getRoundFinishOrder().contains(nextPlayer))
         {
            nextPlayer = nextPlayer(nextPlayer);
         }
      }
      return nextPlayer;
   }

   private boolean canPlayerAct(PresidentPlayerCtrl2 ctrl)
   {
      // An empty hand can never act. Otherwise this applies the same playable-card test as
      // chooseFirstPlayer, returning true at the first playable card.
      List<PresidentCard> cards = ctrl.getPlayer().getHand();
      if (cards.isEmpty())
      {
         return false;
      }

      if (gameRules.isCanPlayJokerAlone() && gameRules.isCanPlayTwoAlone())
      {
         //Nothing to check
         return true;
      }
      else
      {
         for (PresidentCard card : cards)
         {
            if (card.getFigureValue(gameContext.isUnderRevolution()) < PresidentCardPackage.TWO.getNormalRank())
            {
               return true;
            }
            else if (gameRules.isCanPlayJokerAlone() && card.getFigureValue(gameContext.isUnderRevolution())
               == PresidentCardPackage.JOKER.getNormalRank())
            {
               return true;
            }
            else if (gameRules.isCanPlayTwoAlone() && card.getFigureValue(gameContext.isUnderRevolution())
               == PresidentCardPackage.TWO.getNormalRank())
            {
               return true;
            }
         }
      }

      return false;
   }

   public final void toggleRevolution(PresidentPlayerCtrl2 player)
   {
      // Toggles the revolution, then fires onRevolutionStart when it is now on and onRevolutionEnd
      // when it is now off.
      gameContext.toggleRevolution(player);
      synchronized (this)
      {
         if (gameContext.isUnderRevolution())
         {
            for (PresidentGameEvents listener : listeners)
            {
               listener.onRevolutionStart();
            }
         }
         else
         {
            for (PresidentGameEvents listener : listeners)
            {
               listener.onRevolutionEnd();
            }
         }
      }
   }

   public final boolean isFourOfAKind(List<PresidentCard> cards)
   {
      // Needs the revolution rule and exactly four cards, all of one figure, compared by their
      // non-revolution value. A null list gives false.
      if (gameRules.isAllowRevolution() && cards != null && cards.size() == 4)
      {
         int firstFigure = cards.get(0).getFigureValue(false);
         int size = cards.size();

         for (int i = 1; i < size; i++)
         {
            if (firstFigure != cards.get(i).getFigureValue(false))
            {
               return false;
            }
         }

         return true;
      }

      return false;
   }

   /**
    * The checks run in a fixed order, and the first match decides: a two or joker cut gives ABORT,
    * four of one rank gives SKIP, a fold-stopping revolution gives RESET, and nobody left to
    * answer gives NONE. An unbeatable high split gives ERROR, and finish-based results come last,
    * with STATE_INIT meaning the fold continues.
    */
   public final int getEndCondition()
   {
      // a Two/Joker cuts all the other cards
      if (!gameContext.getCurrentFold().isEmpty())
      {
         PresidentFoldSplit split = gameContext.getCurrentFold().getLast();
         if (((split.getRank() == PresidentCardPackage.JOKER.getNormalRank() && gameRules.isAllowToCutWithJoker())
            || (gameContext.getCurrentFold().getLast().getRank() == PresidentCardPackage.TWO.getNormalRank() && gameRules
            .isAllowToCutWithTwo())))
         {
            return PresidentGameContext.STATE_ABORT;
         }

         // a player played the 4th card of a type and we clear the deck
         if (gameRules.isAllowClearTable())
         {
            boolean hasPlayedSquentialCards = false;
            if (!gameContext.getCurrentFold().isEmpty())
            {
               int size = gameContext.getCurrentFold().size();
               boolean reverseOrder = gameContext.isUnderRevolution();
               int lastRank = -1;
               int cnt = 0;

               // Cards of the newest rank are counted across consecutive splits from the newest
               // backward. For example, splits of one, two and one card all of rank 7 add up to 4,
               // which clears the table.
               for (int i = size - 1; i >= 0; i--)
               {
                  PresidentFoldSplit tmpSplit = gameContext.getCurrentFold().get(i);
                  if (lastRank == -1)
                  {
                     lastRank = tmpSplit.getRank();
                     cnt = tmpSplit.countRank(lastRank, reverseOrder);
                  }
                  else if (tmpSplit.getRank() == lastRank)
                  {
                     cnt += tmpSplit.countRank(lastRank, reverseOrder);
                  }
                  else
                  {
                     break;
                  }
               }

               hasPlayedSquentialCards = cnt == 4;
            }

            if (hasPlayedSquentialCards)
            {
               return PresidentGameContext.STATE_SKIP;
            }
         }

         // Last player played a revolution
         if (gameRules.isAllowRevolution() && gameRules.isRevolutionStopFold() && isFourOfAKind(
            gameContext.getCurrentFold().getLast().getCards()))
         {
            return PresidentGameContext.STATE_RESET;
         }

         // All passed the last player
         PresidentPlayerCtrl2 lastPlayer = findPlayer(gameContext.getCurrentFold().getLast().getPlayer());

         // Check if a single player is left in the loop
         boolean singlePlayerActive = true;
         PresidentPlayerCtrl2 lastTalkingPlayer = gameContext.getLastTalkingPlayer();

         // When the same player may replay, any seat that has not passed, is not squizzed and is
         // not finished keeps the fold open. Otherwise only the seats from after the last speaker
         // up to the newest split's owner are checked.
         if (gameRules.isSamePlayerCanReplay())
         {
            for (PresidentPlayerCtrl2 pond : ctrlList)
            {
               if (!gameContext.getPlayerPassedThisRound().contains(pond) && gameContext.getLastSquizzedPlayer() != pond
                  && !gameContext.getRoundFinishOrder().contains(pond))
               {
                  singlePlayerActive = false;
                  break;
               }
            }
         }
         else
         {
            PresidentPlayerCtrl2 pond = nextPlayer(lastTalkingPlayer);
            while (pond != lastPlayer)
            {
               if (!gameContext.getPlayerPassedThisRound().contains(pond) && gameContext.getLastSquizzedPlayer() != pond
                  && !gameContext.getRoundFinishOrder().contains(pond))
               {
                  singlePlayerActive = false;
                  break;
               }
               pond = nextPlayer(pond);
            }
         }

         if (singlePlayerActive)
         {
            return PresidentGameContext.STATE_NONE;
         }

         // Needed to continue the round due to the possibility to beat the previous Fold Split
         int minCards = split.getRank();
         int lastFoldCardCount = split.getCardCount();
         boolean canPlayEqualCards = gameRules.isAllowEqual();

         // Applies only outside poker mode and when the split ranks at or above a queen. All cards
         // still held by every player are grouped by rank under the current revolution state.
         if (!gameRules.isPokerMode() && minCards >= PresidentCardPackage.QUEEN.getNormalRank())
         {
            boolean reverseOrder = gameContext.isUnderRevolution();

            int searchIndex = minCards;
            if (!canPlayEqualCards)
            {
               searchIndex++;
            }

            List<PresidentCard> allCards = new ArrayList<PresidentCard>(54);
            for (PresidentPlayerCtrl2 ctrl : ctrlList)
            {
               allCards.addAll(ctrl.getPlayer().getHand());
            }

            Collections.sort(allCards, MoveRules2.reverseOrderFor(gameContext.isUnderRevolution()));

            Map<Integer, List<PresidentCard>> map = MoveRules2.groupByRank(allCards, gameContext.isUnderRevolution());
            List<PresidentCard> jokers = map.get(PresidentCardPackage.JOKER.getNormalRank());
            // If anyone holds a joker or a two that may cut, the fold can still be beaten and goes
            // on.
            if (jokers != null && gameRules.isAllowToCutWithJoker())
            {
               // players can make a cut with a joker card
            }
            else
            {
               List<PresidentCard> twos = map.get(PresidentCardPackage.TWO.getNormalRank());
               if (twos != null && gameRules.isAllowToCutWithTwo())
               {
                  // players can make a cut with a two card
               }
               else
               {
                  // Player can also use joker/2 to complete missing piece
                  int wildcardCount = 0;
                  if (jokers != null && gameRules.isAllowToCompleteWithJoker())
                  {
                     wildcardCount += jokers.size();
                  }
                  if (twos != null && gameRules.isAllowToCompleteWithTwo())
                  {
                     wildcardCount += twos.size();
                  }

                  boolean cancelResolution = false;
                  // Ranks are scanned from the split's rank, or the next one when equal play is
                  // off, up to the wildcard rank. A rank counts as reachable when its cards plus
                  // the completing wildcards reach the split's card count. For a 3-card split, a
                  // rank with 1 card and 1 wildcard gives 2 and is skipped.
                  while (searchIndex <= MoveRules2.wildRank(gameRules, reverseOrder))
                  {
                     List<PresidentCard> list = map.get(searchIndex);
                     if (list == null || list.size() + wildcardCount < lastFoldCardCount)
                     {
                        // not enough cards of this rank => skip
                     }
                     else
                     {
                        cancelResolution = true;
                        break;
                     }

                     searchIndex++;
                  }

                  if (!cancelResolution)
                  {
                     // ERROR is returned only when no rank can match the split.
                     return PresidentGameContext.STATE_ERROR;
                  }
               }
            }
         }
      }

      // In win types other than 0, any finish ends the fold. In win type 0, the fold is cancelled
      // once all but one player has finished.
      if (gameRules.getWinType() != 0 && gameContext.getRoundFinishOrder().size() > 0)
      {
         return PresidentGameContext.STATE_FIRST_OUT;
      }
      else if (gameContext.getRoundFinishOrder().size() == ctrlList.size() - 1)
      {
         return PresidentGameContext.STATE_CANCEL;
      }

      List<PlayerInfo> reverseOrderPlayers = new ArrayList<PlayerInfo>();
      for (PresidentPlayerCtrl2 pond : ctrlList)
      {
         if (!gameContext.getPlayerPassedThisRound().contains(pond) && !gameContext.getRoundFinishOrder().contains(pond))
         {
            reverseOrderPlayers.add(pond.getPlayer());
         }
      }

      if (reverseOrderPlayers.isEmpty())
      {
         return PresidentGameContext.STATE_NONE;
      }
      else
      {
         boolean activePersonHasPlayed = false;
         // The fold also ends when the only player still in it laid the newest split and may not
         // replay.
         if (reverseOrderPlayers.size() == 1 && !gameRules.isSamePlayerCanReplay())
         {
            PlayerInfo unique = reverseOrderPlayers.get(0);
            LinkedList<PresidentFoldSplit> fold = gameContext.getCurrentFold();
            PlayerInfo loser = fold.isEmpty() ? null : fold.getLast().getPlayer();
            activePersonHasPlayed = unique == loser;
         }

         if (activePersonHasPlayed)
         {
            return PresidentGameContext.STATE_NONE;
         }
         else
         {
            return PresidentGameContext.STATE_INIT;
         }
      }
   }

   public final PresidentPlayerCtrl2 findPlayer(PlayerInfo info)
   {
      // Matches by reference to the player info, and returns null when no seated controller owns
      // it.
      for (PresidentPlayerCtrl2 pond : ctrlList)
      {
         if (info == pond.getPlayer())
         {
            return pond;
         }
      }

      return null;
   }

   public final PresidentCardPackage getCardPackage()
   {
      return cardPackage;
   }

   public final boolean isCurrentVersion()
   {
      return version == defaultVersion;
   }

   public final long getGameDuration()
   {
      return gameDuration;
   }

   public final void addGameDuration(long durationTime)
   {
      gameDuration += durationTime;
   }

   /**
    * Counts state changes only; it has no relation to wall-clock time.
    */
   private void tick()
   {
      timestamp++;
   }

   public final long getTimestamp()
   {
      return timestamp;
   }

   public final PresidentPointManager getPointManager()
   {
      return pointManager;
   }

   private void initStartDate()
   {
      startDate = new Date();
   }

   public final PresidentGameContext getGameContext()
   {
      return gameContext;
   }

   public final PresidentGameRules getGameRules()
   {
      return gameRules;
   }

   public final Date getStartDate()
   {
      // Deserialized games without a start date get one set to the moment of this call.
      if (startDate == null)
      {
         initStartDate();
      }

      return startDate;
   }

   public final PresidentPlayerCtrl2 getPlayerAt(int index)
   {
      // Out-of-range indices return null instead of throwing.
      if (index >= 0 && index < ctrlList.size())
      {
         return ctrlList.get(index);
      }

      return null;
   }

   public final int indexOfPlayer(PresidentPlayerCtrl2 pond)
   {
      return ctrlList.indexOf(pond);
   }

   public final void addListener(PresidentGameEvents ctrl)
   {
      // Duplicates are ignored, so a player controller registered in startGame is not added twice.
      synchronized (this)
      {
         if (!listeners.contains(ctrl))
         {
            listeners.add(ctrl);
         }
      }
   }

   public final void markClean()
   {
      clean = true;
   }

   public final boolean isClean()
   {
      return clean;
   }

   public final PresidentPlayerCtrl2 nextPlayer(PresidentPlayerCtrl2 curPlayer)
   {
      // Counter-clockwise play walks the cycle backwards, and previousPlayer mirrors this so the
      // two always invert each other.
      if (!gameRules.isClockWise())
      {
         return ctrlList.previous(curPlayer);
      }
      else
      {
         return ctrlList.next(curPlayer);
      }
   }

   public final PresidentPlayerCtrl2 previousPlayer(PresidentPlayerCtrl2 curPlayer)
   {
      if (!gameContext.getGameRules().isClockWise())
      {
         return ctrlList.next(curPlayer);
      }
      else
      {
         return ctrlList.previous(curPlayer);
      }
   }

   public final void setDbAdapter(PresidentSearchNode dbAdapter)
   {
      this.dbAdapter = dbAdapter;
   }

   public final CycleList<PresidentPlayerCtrl2> getCtrlList()
   {
      return ctrlList;
   }

   /**
    * Sends every listener the seated players' infos in seat order, once per startGame.
    */
   private void notifyPlayerList()
   {
      synchronized (this)
      {
         List<PlayerInfo> players = new ArrayList<PlayerInfo>();
         for (PresidentPlayerCtrl2 ctrl : ctrlList)
         {
            players.add(ctrl.getPlayer());
         }

         for (PresidentGameEvents listener : listeners)
         {
            listener.onCardsDealt(players);
         }
      }
   }

   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
   {
      // Listeners are transient, so they are rebuilt from the seated controllers only; listeners
      // added by other means are not restored.
      in.defaultReadObject();

      listeners = new ArrayList<PresidentGameEvents>(6);
      for (PresidentPlayerCtrl2 ctrl : ctrlList)
      {
         listeners.add(ctrl);
      }
   }

   public final void saveGameIfStarted(PresidentSearchNode stats)
   {
      // Finishes the game in the given store only after more than one round has been recorded, and
      // requires startGame to have created the point manager.
      if (stats != null && pointManager.getGameRoundList().size() > 1)
      {
         stats.finishGame(gameId, this);
      }
   }
}
