package com.valtavik.library.view;

import android.content.Context;
import android.os.Build;

public final class ScreenUtils
{
  public static boolean isXLargeScreen(Context context)
  {
    // Layout size 4 is xlarge and 3 is large, as in Configuration.
    return isLayoutSizeAtLeast(context, 4);
  }

  public static boolean isLargeScreen(Context context)
  {
    return isLayoutSizeAtLeast(context, 3);
  }

  public static boolean isMediumScreen(Context context)
  {
    // 2 is SCREENLAYOUT_SIZE_NORMAL.
    return isLayoutSizeAtLeast(context, 2);
  }

  public static boolean isLandscape(Context context)
  {
    // 2 is ORIENTATION_LANDSCAPE.
    return context.getResources().getConfiguration().orientation == 2;
  }

  private static boolean isLayoutSizeAtLeast(Context context, int size)
  {
    // isLayoutSizeAtLeast needs API 11. A null context or an older version reports false.
    if ((context != null) && (Build.VERSION.SDK_INT >= 11))
      return context.getResources().getConfiguration().isLayoutSizeAtLeast(size);
    return false;
  }

  public static boolean hasTouchscreen(Context context)
  {
    // 1 is TOUCHSCREEN_NOTOUCH.
    return context.getResources().getConfiguration().touchscreen != 1;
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
      return false;
    }
    // Any density other than 120, 160 or 240 counts as non-standard. A failure reading the metrics
    // counts as standard.
    return (densityDpi != 120) && (densityDpi != 160) && (densityDpi != 240);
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
    // Also accepts 213 and 320 as standard, on top of 120, 160 and 240.
    return (densityDpi != 120) && (densityDpi != 160) && (densityDpi != 213) && (densityDpi != 240) && (densityDpi != 320);
  }

  public static boolean isTabletSized(Context context)
  {
    return isLayoutSizeAtLeast(context, 3);
  }
}
