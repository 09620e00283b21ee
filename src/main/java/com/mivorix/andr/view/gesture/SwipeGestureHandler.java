/*
 * Turns touch gestures on the game view into the sliding pause menu. A finished swipe or a mainly
 * horizontal scroll opens the menu, or updates the drag offset of one already showing. While the
 * view's score panel is visible, no swipe area is reported and no menu is opened. The swipe
 * threshold is a fraction of the screen width.
 */
package com.mivorix.andr.view.gesture;

import android.content.Context;
import android.view.View;

import com.valtavik.library.view.ScreenUtils;
import com.valtavik.library.view.SwipeGestureListener;
import com.valtavik.library.view.ViewUtils;
import com.mivorix.andr.view.PresidentGameView;

import java.lang.ref.WeakReference;

/**
 * Swipe gesture handling
 *
 */
public final class SwipeGestureHandler extends SwipeGestureListener {

  private WeakReference<PresidentGameView> viewRef;

  /**
   * Constructor
   *
   * @param view View
   */
  public SwipeGestureHandler(final PresidentGameView view) {
    viewRef = new WeakReference<>(view);
  }

  @Override
  protected boolean canStartSwipe() {
    return true;
  }

  @Override
  protected void onSwipe(final boolean ok) {
    if (ok) {
      // A completed swipe passes -1 as the offset instead of a drag distance.
      showPauseMenuAt(-1);
    }
  }

  @Override
  protected void onTap() {
    super.onTap();
    PresidentGameView view = viewRef.get();
    if (view != null) {
      view.cancelPauseMenu();
    }
  }

  @Override
  protected void onScroll(final float horizontalScroll, final float verticalScroll) {
    // Scrolls of 10 or less, or ones mostly vertical, are ignored: horizontal 40 with vertical -25
    // opens the menu at 40, but horizontal 40 with vertical 50 does not.
    if (horizontalScroll > 10f && horizontalScroll > Math.abs(verticalScroll)) {
      showPauseMenuAt((int) horizontalScroll);
    }
  }

  @Override
  protected boolean isSwipeArea(final float x, final float y) {
    PresidentGameView presView = viewRef.get();
    if (presView != null) {
      View panel = presView.getScorePanel();
      // Swipes are refused while the score panel is on screen, and also when the view has been
      // collected.
      if (panel == null || panel.getVisibility() != View.VISIBLE) {
        return super.isSwipeArea(x, y);
      }
    }
    return false;
  }

  @Override
  protected int getSwipeThreshold(final Context context) {
    int pixels;
    PresidentGameView presView = viewRef.get();
    if (presView != null) {
      pixels = ViewUtils.getScreenWidth(presView.getActivity());
    }
    else {
      pixels = ViewUtils.getWidthPixels(context);
    }
    // For a screen 1080 pixels wide the threshold is 540 on extra-large screens and 720 otherwise.
    if (ScreenUtils.isXLargeScreen(context)) {
      return pixels / 2;
    }
    else {
      return (2 * pixels) / 3;
    }
  }

  /**
   * Pause menu displayed at given offset
   *
   * @param offset Drag offset
   */
  private void showPauseMenuAt(final int offset) {
    PresidentGameView presView = viewRef.get();
    if (presView != null) {
      View panel = presView.getScorePanel();
      if (panel != null && panel.getVisibility() == View.VISIBLE) {
        return;
      }
      // A menu already on screen only follows the drag; a new one is created only when none is
      // showing.
      if (presView.pauseMenu != null && presView.pauseMenu.isShowing()) {
        presView.pauseMenu.setDragOffset(offset);
      }
      else {
        presView.showPauseMenu(offset);
      }
    }
  }

  @Override
  protected float dpToPx(final Context context, final float dp) {
    // Returns its input unchanged, so dp values the base class converts are used as raw pixels.
    return dp;
  }
}
