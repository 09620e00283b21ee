/*
 * Turns touch events on a view into horizontal swipe, scroll and tap callbacks for subclasses. A
 * down event records the start point; each move measures the offset from it, fires onSwipe once it
 * passes a screen-size threshold and otherwise reports onScroll; an up event without a swipe
 * reports onTap. After a swipe the start point is zeroed, so later moves of that gesture return
 * without action until the next down.
 */
package com.valtavik.library.view;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

public abstract class SwipeGestureListener
  implements View.OnTouchListener
{
  private float downX;
  private float downY;
  private float lastX;
  private float lastY;
  private boolean swipeHandled;

  protected float dpToPx(Context context, float value)
  {
    // The value is truncated to an int before ViewUtils.dpToPx scales it.
    return ViewUtils.dpToPx(context, (int)value);
  }

  /**
   * Offsets are start minus current: a finger moving left gives a positive deltaX and
   * onSwipe(true), moving right gives onSwipe(false). In a ListView or ScrollView a drag whose
   * vertical offset exceeds three quarters of the horizontal one is left to the view; otherwise
   * the horizontal offset must pass the threshold, the vertical one stay under 300, and the start
   * point lie in the swipe area.
   */
  private boolean handleSwipe(View view, float deltaX, float deltaY, int threshold)
  {
    // Lists and scroll views keep mostly vertical drags for their own scrolling
    if (!(view instanceof ListView) && !(view instanceof ScrollView) || !(Math.abs(deltaY) > Math.abs(deltaX) * 0.75))
    {
      if ((Math.abs(deltaX) > threshold) && (Math.abs(deltaY) < 300.0F) && isSwipeArea(this.downX, this.downY))
      {
        if (deltaX < 0.0F)
        {
          reset();
          this.swipeHandled = true;
          onSwipe(false);
          return true;
        }
        if (deltaX > 0.0F)
        {
          reset();
          this.swipeHandled = true;
          onSwipe(true);
          return true;
        }
      }
      return false;
    }
    return false;
  }

  protected int getSwipeThreshold(Context context)
  {
    // 70 dp on large screens and 35 dp otherwise, converted to pixels; the up-event retry uses
    // half of this.
    if (ScreenUtils.isLargeScreen(context))
      return ViewUtils.dpToPx(context, 70);
    return ViewUtils.dpToPx(context, 35);
  }

  private void reset()
  {
    this.lastY = 0.0F;
    this.lastX = 0.0F;
    this.downY = 0.0F;
    this.downX = 0.0F;
  }

  protected boolean canStartSwipe()
  {
    // Returning true lets an up event retry the swipe test with half the threshold when no move
    // triggered it.
    return false;
  }

  protected boolean isSwipeArea(float x, float y)
  {
    return true;
  }

  protected void onScroll(float deltaX, float deltaY)
  {
  }

  protected abstract void onSwipe(boolean forward);

  protected void onTap()
  {
  }

  @Override
  public boolean onTouch(View view, MotionEvent event)
  {
    try
    {
      switch (event.getAction())
      {
      // A down event leaves the switch and runs the recording block below.
      case MotionEvent.ACTION_DOWN:
        break;
      case MotionEvent.ACTION_MOVE:
        // A zero start point marks that no gesture is in progress, as set by reset() after a
        // swipe; a down exactly at (0, 0) is treated the same way.
        if ((this.downX == 0.0F) && (this.downY == 0.0F))
          return false;
        this.lastX = event.getX();
        this.lastY = event.getY();
        float deltaX = dpToPx(view.getContext(), this.downX - this.lastX);
        float deltaY = dpToPx(view.getContext(), this.downY - this.lastY);
        if (handleSwipe(view, deltaX, deltaY, getSwipeThreshold(view.getContext())))
          return true;
        onScroll(deltaX, deltaY);
        return false;
      case MotionEvent.ACTION_UP:
        if (!this.swipeHandled)
        {
          if (canStartSwipe())
          {
            this.lastX = event.getX();
            this.lastY = event.getY();
            if (handleSwipe(view, dpToPx(view.getContext(), (int)this.downX - this.lastX), dpToPx(view.getContext(), (int)(this.downY - this.lastY)), getSwipeThreshold(view.getContext()) / 2))
              return true;
          }
          if (!this.swipeHandled)
            onTap();
        }
        return false;
      default:
        return false;
      }
    }
    catch (Exception e)
    {
      Log.e("GestureListener", " Error in gesture listener", e);
      return false;
    }
    // Touch down: remember where the gesture started
    try
    {
      // Clearing the flag starts a fresh gesture whose up event may report a tap.
      this.swipeHandled = false;
      this.downX = event.getX();
      this.downY = event.getY();
    }
    catch (Exception ignored)
    {
    }
    // Consuming the down event makes the rest of the gesture arrive at this listener.
    return true;
  }
}
