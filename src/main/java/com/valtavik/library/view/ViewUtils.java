package com.valtavik.library.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valtavik.library.common.AbstractGameActivity;
import com.valtavik.library.common.ActivityTask;
import com.valtavik.library.common.ResourceIds;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * View helpers: API-level compatibility, sizes, themes, dialogs, tints and the share menu.
 */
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


	/** Share menu actions handled by AbstractGameActivity.handleMenuAction. */
	public static final int MENU_ACTION_SHARE = 1;
	public static final int MENU_ACTION_MORE_GAMES = 2;
	public static final int MENU_ACTION_RATE = 3;
	public static final int MENU_ACTION_TWITTER = 4;

	public static int dpToPx(Context context, int dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()));
	}

	public static int getPrimaryThemeId() {
		return android.R.style.Theme_Holo_Dialog_NoActionBar;
	}

	public static int getSecondaryThemeId() {
		return android.R.style.Theme_Holo_Dialog_NoActionBar_MinWidth;
	}

	/** Detaches the dismiss, cancel, key and show listeners, and the buttons' ones of a ModalDialog. */
	public static void clearDialogListeners(DialogInterface dialogInterface) {
		if (dialogInterface instanceof Dialog) {
			Dialog dialog = (Dialog) dialogInterface;
			dialog.setOnDismissListener(null);
			dialog.setOnCancelListener(null);
			dialog.setOnKeyListener(null);
			dialog.setOnShowListener(null);
		}
		if (dialogInterface instanceof ModalDialog) {
			((ModalDialog) dialogInterface).clearButtonListeners();
		}
	}

	/** The share menu: its items run the activity's handleMenuAction. */
	public static PopupWindow createMenuPopup(AbstractGameActivity activity) {
		final PopupWindow menuWindow = new PopupWindow(activity);
		menuWindow.setFocusable(true);
		menuWindow.setOutsideTouchable(true);
		menuWindow.setBackgroundDrawable(ViewUtils.getDrawableCompat(activity, ResourceIds.DrawableIds.popupBackground));
		final LinearLayout menu = new LinearLayout(activity);
		menu.setOrientation(LinearLayout.VERTICAL);
		menu.addView(activity.createMenuItem(ResourceIds.string.menuShare, new MenuActionTask(activity, MENU_ACTION_SHARE)));
		menu.addView(activity.createMenuItem(ResourceIds.string.menuMoreGames, new MenuActionTask(activity, MENU_ACTION_MORE_GAMES)));
		menu.addView(activity.createMenuItem(ResourceIds.string.menuRate, new MenuActionTask(activity, MENU_ACTION_RATE)));
		menu.addView(activity.createMenuItem(ResourceIds.string.menuTwitter, new MenuActionTask(activity, MENU_ACTION_TWITTER)));
		menuWindow.setContentView(menu);
		menuWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		menuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		return menuWindow;
	}

	public static void removeViewSafely(View view) {
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	public static boolean isOnUiThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public static int getScreenHeight(Activity activity) {
		return ViewUtils.getDisplaySizeCompat(activity.getWindowManager().getDefaultDisplay()).y;
	}

	public static int getScreenWidth(Activity activity) {
		return ViewUtils.getDisplaySizeCompat(activity.getWindowManager().getDefaultDisplay()).x;
	}

	public static int getWidthPixels(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** Decodes the bitmap resource, subsampled by a power of two down to about the given size. */
	public static Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		int inSampleSize = 1;
		while (reqWidth > 0 && reqHeight > 0 && options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/** The colour seen when the second colour, with its alpha, is drawn over the first one. */
	public static int blendColors(int color, int overlay) {
		final float alpha = Color.alpha(overlay) / 255f;
		return Color.argb(Color.alpha(color),
				Math.round(Color.red(overlay) * alpha + Color.red(color) * (1 - alpha)),
				Math.round(Color.green(overlay) * alpha + Color.green(color) * (1 - alpha)),
				Math.round(Color.blue(overlay) * alpha + Color.blue(color) * (1 - alpha)));
	}

	public static void tintImage(ImageView image, int color) {
		image.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}

	public static void clearImageTint(ImageView image) {
		image.clearColorFilter();
	}

	public static void setViewVisibility(View view, int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	private static final class MenuActionTask extends ActivityTask<AbstractGameActivity> {
		private final int menuAction;

		MenuActionTask(AbstractGameActivity activity, int menuAction) {
			super(activity);
			this.menuAction = menuAction;
		}

		@Override
		protected void runTask(AbstractGameActivity activity) {
			activity.handleMenuAction(menuAction);
		}
	}
}
