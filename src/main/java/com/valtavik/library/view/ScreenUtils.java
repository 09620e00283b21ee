/*
 * Answers questions about the current screen from the context's resource configuration and display
 * metrics: layout size class, orientation, touchscreen presence and whether the density lies
 * outside a set of standard buckets. All methods are static and keep no state.
 */
package com.valtavik.library.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

public final class ScreenUtils
{
  public static boolean isXLargeScreen(Context context)
  {
    return isLayoutSizeAtLeast(context, Configuration.SCREENLAYOUT_SIZE_XLARGE);
  }

  public static boolean isLargeScreen(Context context)
  {
    return isLayoutSizeAtLeast(context, Configuration.SCREENLAYOUT_SIZE_LARGE);
  }

  public static boolean isMediumScreen(Context context)
  {
    // Tests for at least the normal size, so large and xlarge screens also count.
    return isLayoutSizeAtLeast(context, Configuration.SCREENLAYOUT_SIZE_NORMAL);
  }

  public static boolean isLandscape(Context context)
  {
    return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
  }

  /**
   * Returns false for a null context and on SDKs before HONEYCOMB, so every size check reports a
   * small screen there.
   */
  private static boolean isLayoutSizeAtLeast(Context context, int size)
  {
    if ((context != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB))
      return context.getResources().getConfiguration().isLayoutSizeAtLeast(size);
    return false;
  }

  public static boolean hasTouchscreen(Context context)
  {
    // Only NOTOUCH counts as no touchscreen, so an undefined touchscreen type reports true.
    return context.getResources().getConfiguration().touchscreen != Configuration.TOUCHSCREEN_NOTOUCH;
  }

  public static boolean isNonStandardDensity(Context context)
  {
    int densityDpi;
    try
    {
      densityDpi = context.getResources().getDisplayMetrics().densityDpi;
    }
    catch (Exception e)
    {
      // If the display metrics cannot be read the answer is false.
      return false;
    }
    // True for any density other than 120, 160 and 240 dpi, for example 320 or 480.
    return (densityDpi != DisplayMetrics.DENSITY_LOW) && (densityDpi != DisplayMetrics.DENSITY_MEDIUM) && (densityDpi != DisplayMetrics.DENSITY_HIGH);
  }

  public static boolean isNonStandardDensityWide(Context context)
  {
    int densityDpi;
    try
    {
      densityDpi = context.getResources().getDisplayMetrics().densityDpi;
    }
    catch (Throwable t)
    {
      return false;
    }
    // Also treats 213 (tv) and 320 (xhigh) as standard, so 320 dpi gives false here but true in
    // isNonStandardDensity; any Throwable while reading the metrics yields false.
    return (densityDpi != DisplayMetrics.DENSITY_LOW) && (densityDpi != DisplayMetrics.DENSITY_MEDIUM) && (densityDpi != DisplayMetrics.DENSITY_TV) && (densityDpi != DisplayMetrics.DENSITY_HIGH) && (densityDpi != DisplayMetrics.DENSITY_XHIGH);
  }

  public static boolean isTabletSized(Context context)
  {
    // Same test as isLargeScreen: large or xlarge layouts on HONEYCOMB and later.
    return isLayoutSizeAtLeast(context, Configuration.SCREENLAYOUT_SIZE_LARGE);
  }
}
