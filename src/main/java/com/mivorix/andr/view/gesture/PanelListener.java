/*
 * Handles President game events through a weak reference to the game view and acts on only two of
 * them. When a game starts it shows an interstitial ad; after cards are exchanged it saves the
 * game and passes the game controller to achievements. The other callbacks do nothing.
 */
package com.mivorix.andr.view.gesture;

import com.valtavik.library.common.ads.AdManager;
import com.valtavik.president.base.PresidentGameEvents;
import com.valtavik.president.model.PlayerInfo;
import com.valtavik.president.model.PresidentFoldSplit;
import com.mivorix.andr.social.PresidentAchievements;
import com.mivorix.andr.view.PresidentGameView;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * President game event listener saving the game and updating achievements
 *
 */
public final class PanelListener implements PresidentGameEvents {

  /**
   * Weak, so this listener does not keep the view alive; every callback that uses it checks for
   * null.
   */
  private WeakReference<PresidentGameView> viewRef;

  /**
   * Constructor
   *
   * @param view View
   */
  public PanelListener(PresidentGameView view) {
    viewRef = new WeakReference<>(view);
  }

  @Override
  public void onGameStart() {
    final PresidentGameView view = viewRef.get();
    // Both the view and its activity must still exist; if either is gone, no ad is shown.
    if (view != null && view.getActivity() != null) {
      AdManager.showInterstitial(view.getActivity());
    }
  }

  @Override
  public void onRevolutionEnd() {
  }

  @Override
  public void onRoundDealt(final int playerCount) {
  }

  @Override
  public void onRoundEnd() {
  }

  @Override
  public void onRevolutionStart() {
  }

  @Override
  public void onCardsExchanged(int winnerIndex, PlayerInfo human, PlayerInfo ai) {
    PresidentGameView view = viewRef.get();
    if (view != null && view.getActivity() != null) {
      // The save happens before achievements are updated, and it happens even when no achievements
      // object is available.
      view.getActivity().saveGame();
      PresidentAchievements social = view.getActivity().getSocial();
      if (social != null) {
        social.onRoundFinished(view.getGameCtrl());
      }
    }
  }

  @Override
  public void onPlayerFinished(final PlayerInfo player, final int finishRank) {
  }

  @Override
  public void onPlayerPassed(PlayerInfo player) {
  }

  @Override
  public void onFoldSplitSelected(final PlayerInfo player, final LinkedList<PresidentFoldSplit> foldSplits, final int playerIndex) {
  }

  @Override
  public void onSplitFolded(final PresidentFoldSplit selectedFoldSplit) {
  }

  @Override
  public void onCardsDealt(final List<PlayerInfo> players) {
  }
}
