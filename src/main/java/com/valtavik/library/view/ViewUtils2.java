package com.valtavik.library.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.valtavik.library.common.AbstractGameActivity;
import com.valtavik.library.common.ActivityTask;
import com.valtavik.library.common.ResourceIds;

/**
 * View helpers: sizes, themes, dialogs, tints and the share menu.
 */
public final class ViewUtils2 {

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
