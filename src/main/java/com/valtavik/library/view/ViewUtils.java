package com.valtavik.library.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ViewUtils {

	/**
	 * Compat method for setting a custom text style, using the framework's native
	 * methods if the current API is supported
	 * 
	 * @param target
	 *           The target {@linkplain TextView} on which the style will be set
	 * @param resid
	 *           The resource ID of the style to set
	 */
	public static void setTextAppearanceCompat(TextView target, int resid) {
		// From API M the Context-free overload is used; below it the older one that takes a
		// Context.
		while (target != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				try {
					target.setTextAppearance(resid);
					return;
				} catch (Throwable ignore) {
					target.setTextAppearance(target.getContext(), resid);
					return;
				}
			}
			target.setTextAppearance(target.getContext(), resid);
			return;
		}
	}

	/**
	 * Compat method for retrieving a color from the global resources
	 * 
	 * @param context
	 *           The context
	 * @param colorRes
	 *           The resource int
	 * @return The integer data of the color
	 */
	public static int getColorCompat(Context context, int colorRes) {
		// On API 23 and above, a failed call still falls back to the Resources lookup.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// API support
			return getColorApi23(context, colorRes);
		} else {
			// Fallback to old implementation
			return getColorLegacy(context, colorRes);
		}
	}

	/**
	 * Compat method for retrieving a color from the global resources using API 23
	 * methods if supported
	 * 
	 * @param context
	 *           The context
	 * @param colorRes
	 *           The resource int
	 * @return The integer data of the color
	 */
	@TargetApi(23)
	private static int getColorApi23(Context context, int colorRes) {
		try {
			return context.getColor(colorRes);
		} catch (Throwable e) {
			// Unavailable, fallback to old implementation
			return getColorLegacy(context, colorRes);
		}
	}

	@SuppressWarnings("deprecation")
	private static int getColorLegacy(Context context, int colorRes) {
		return context.getResources().getColor(colorRes);
	}

	public static Drawable getDrawableCompat(Context context, int drawableRes) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// API support
			return getDrawableApi23(context, drawableRes);
		} else {
			// Fallback to old implementation
			return getDrawableLegacy(context, drawableRes);
		}
	}

	@TargetApi(23)
	private static Drawable getDrawableApi23(Context context, int drawableRes) {
		try {
			return context.getDrawable(drawableRes);
		} catch (Throwable e) {
			// Unavailable, fallback to old implementation
			return getDrawableLegacy(context, drawableRes);
		}
	}

	@SuppressWarnings("deprecation")
	private static Drawable getDrawableLegacy(Context context, int drawableRes) {
		return context.getResources().getDrawable(drawableRes);
	}

	/**
	 * Compat method for setting a background to the view, using native methods if
	 * the API level is supported; the legacy method is applied as well
	 * 
	 * @param view
	 *           The {@linkplain View} instance
	 * @param background
	 *           The background {@linkplain Drawable}
	 */
	public static void setBackgroundCompat(View view, Drawable background) {
		// A null view is ignored.
		if (view == null)
			return;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			try {
				view.setBackground(background);
			} catch (Throwable ignore) {
				setBackgroundLegacy(view, background);
			}
		}
		// Runs on every API level, so from JELLY_BEAN the background is set twice.
		setBackgroundLegacy(view, background);

	}

	/**
	 * Legacy method for setting a background to the view using the old API
	 * methods
	 * 
	 * @param view
	 *           The {@linkplain View} instance
	 * @param background
	 *           The background {@linkplain Drawable}
	 */
	private static void setBackgroundLegacy(View view, Drawable background) {
		// Called by reflection so the method is looked up on the view's class at runtime.
		Class<?>[] paramType = new Class[] { Drawable.class };
		Object[] params = new Object[] { background };
		try {
			Method method = view.getClass().getMethod("setBackgroundDrawable", paramType);
			method.invoke(view, params);
		} catch (Exception e) {
			Log.w("ViewUtils", "Cannot call setBackgroundDrawable on " + view, e);
		}
	}

	/**
	 * Compat method for retrieving the display dimensions, using the built-in
	 * {@linkplain Display#getSize(Point)} method if the API level is supported
	 * 
	 * @param display
	 *           The display to get dimensions for
	 * @return A point containing width and height. If retrieval fails, returns a
	 *         Point(-1, -1) or similar
	 */
	public static Point getDisplaySizeCompat(Display display) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			return getDisplaySizeApi16(display);
		} else {
			return getDisplaySizeReflect(display);
		}
	}

	@TargetApi(16)
	private static Point getDisplaySizeApi16(Display display) {
		try {
			// If getSize throws, the reflective lookup is used instead.
			Point point = new Point(0, 0);
			display.getSize(point);
			return point;
		} catch (Throwable e) {
			return getDisplaySizeReflect(display);
		}
	}

	public static void setViewAlphaCompat(View view, float alpha) {
		// Below HONEYCOMB, or if setAlpha throws, a zero-length animation is used instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				view.setAlpha(alpha);
				return;
			} catch (Throwable ignored) {
			}
		}

		AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
		alphaAnimation.setDuration(0);
		// Keeps the alpha after the animation ends; it replaces any animation already running on
		// the view.
		alphaAnimation.setFillAfter(true);
		view.startAnimation(alphaAnimation);
	}

	/**
	 * Fallback method for retrieving the display size, using reflection to access
	 * the deprecated methods Display.getWidth() and Display.getHeight()
	 * 
	 * @param display
	 *           The Display to inspect
	 * @return A Point evaluating to the screen size in width/height
	 */
	private static Point getDisplaySizeReflect(Display display) {
		try {
			Method getWidth = Display.class.getMethod("getWidth");
			Method getHeight = Display.class.getMethod("getHeight");
			return new Point((Integer) getWidth.invoke(display), (Integer) getHeight.invoke(display));
		} catch (NoSuchMethodException ignore) {
			return new Point(-1, -1);
		} catch (IllegalArgumentException e) {
			return new Point(-2, -2);
		} catch (IllegalAccessException e) {
			return new Point(-3, -3);
		} catch (InvocationTargetException e) {
			return new Point(-4, -4);
		}
	}

	/**
	 * Compat method for setting a status bar color, using native methods if the
	 * current API level is supported
	 * 
	 * @param window
	 *           The window instance
	 * @param color
	 *           The ARGB color to set
	 */
	public static void setStatusBarColorCompat(Window window, int color) {
		// Below LOLLIPOP nothing is changed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				window.setStatusBarColor(color);
			} catch (Throwable e) {
				Log.e("CompatibilityUtils", "Cannot set status bar color", e);
			}
		}
	}
}
