/*
 * A pause overlay that dims the game behind a black window background, can be dragged sideways and
 * closed with a swipe, and builds a titled menu card whose rows subclasses add in buildContent.
 * showWithOffset builds the view tree, adds an ad banner when the screen is tall enough for
 * getDepth rows, and passes the starting drag position to setDragOffset. The SwipeListener on the
 * decor view writes dragOffset and alpha while scrolling, and updateLayout turns both into a frame
 * margin and a background alpha. A dragOffset of -1 means the card sits fully in place.
 */
package com.mivorix.andr.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtavik.library.common.ads.AdManager;
import com.valtavik.library.view.ScreenUtils;
import com.valtavik.library.view.SwipeGestureListener;
import com.valtavik.library.view.ViewUtils;
import com.mivorix.andr.R;
import com.mivorix.andr.view.PresidentGameView;

import java.lang.ref.WeakReference;

public abstract class AbsPauseDialog extends Dialog implements OnDismissListener {

	/**
	 * Never reassigned, so every showWithOffset adds the settings icon to the title row.
	 */
	private boolean showSettings = true;

	private PresidentGameView game;
	private SwipeGestureListener touchHandler;

	/**
	 * Background alpha bounds on the 0 to 255 scale: 10 when the card is dragged away, 160 when it
	 * is fully shown.
	 */
	private static int minAlpha = 10;
	private static int maxAlpha = 160;

	private FrameLayout frame;
	private LinearLayout container;
	/**
	 * Left margin of the frame in pixels, or -1 when the dialog is at rest.
	 */
	private int dragOffset;
	private int alpha;

	public AbsPauseDialog(Context context, PresidentGameView game) {
		super(context, R.style.Theme_Pause);
		this.game = game;
		touchHandler = new SwipeListener(this);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
		// The fullscreen preference defaults to true on any SDK newer than DONUT. requestFeature
		// must run before content is set, and content is only set later in showWithOffset.
		if (pref.getBoolean("fullscreen", Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT)) {
			this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}

	@Override
	public void cancel() {
		// Dialog.cancel and dismiss can throw IllegalArgumentException when the window is no
		// longer attached, for example after the activity went away; the error is logged and does
		// not propagate.
		try {
			super.cancel();
		} catch (IllegalArgumentException exc) {
			Log.e("AbsPauseDialog", "Cannot close Pause dialog", exc);
		}
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (IllegalArgumentException exc) {
			Log.e("AbsPauseDialog", "Cannot close Pause dialog", exc);
		}
	}

	/**
	 * Used to decide whether an ad fits: showWithOffset needs a screen height above 62dp × (1 +
	 * depth), which is 248dp for this default of 3.
	 */
	public int getDepth() {
		return 3;
	}

	/**
	 * Holds the dialog weakly. dragging stays true once a horizontal drag has started, so later
	 * scroll events keep moving the card even if their direction changes.
	 */
	private static final class SwipeListener extends SwipeGestureListener {
		private WeakReference<AbsPauseDialog> ref;

		private boolean dragging;

		public SwipeListener(AbsPauseDialog dialog) {
			ref = new WeakReference<AbsPauseDialog>(dialog);
		}

		/**
		 * Returns true if a swipe is allowed.
		 */
		@Override
		protected final boolean canStartSwipe() {
			return true;
		}

		/**
		 * Returns the value unchanged, so any dp amount the base converts through this method is
		 * used as pixels.
		 */
		@Override
		protected final float dpToPx(Context context, float dp) {
			return dp;
		}

		@Override
		protected final boolean isSwipeArea(float x, float y) {
			return super.isSwipeArea(x, y);
		}

		/**
		 * The threshold scales with screen width: half on extra-large screens and two thirds
		 * otherwise, e.g. 720 px on a 1080 px wide screen. When the dialog is gone, hidden or has
		 * no game, it falls back to 75dp converted to pixels.
		 */
		@Override
		protected final int getSwipeThreshold(Context context) {
			AbsPauseDialog dialog = ref.get();
			if (dialog != null && dialog.isShowing() && dialog.getGame() != null) {
				int width = ViewUtils.getScreenWidth(dialog.getGame().getActivity());
				if (ScreenUtils.isXLargeScreen(context)) {
					return width / 2;
				} else {
					return width * 2 / 3;
				}
			}
			return ViewUtils.dpToPx(context, 75);
		}

		/**
		 * A tap ends any drag and snaps the card back to rest with -1.
		 */
		@Override
		protected final void onTap() {
			super.onTap();
			this.dragging = false;
			AbsPauseDialog dialog = ref.get();
			if (dialog != null && dialog.isShowing()) {
				dialog.setDragOffset(-1);
			}
		}

		@Override
		protected final void onScroll(float dx, float dy) {
			AbsPauseDialog dialog = ref.get();
			// A drag starts only for a negative dx whose magnitude exceeds dy, so a vertical or
			// positive first move is ignored.
			if ((this.dragging || (dx < 0 && Math.abs(dx) > Math.abs(dy))) && dialog != null && dialog.isShowing()) {
				dialog.dragOffset = Math.abs((int) dx);

				int width = ViewUtils.getScreenWidth(dialog.getGame().getActivity());
				// Alpha falls linearly from 160 and stops at 10 once |dx| reaches half the screen
				// width; e.g. width 1000 and dx -250 give 160 - 150 × 0.5 = 85.
				dialog.alpha = Math.max(minAlpha, (int) (maxAlpha - (maxAlpha - minAlpha)
						* ((Math.abs(dx) * 2) / width)));
				dialog.updateLayout();
				this.dragging = true;
			}
		}

		/**
		 * A left swipe snaps the card back, while the other direction cancels the dialog and so
		 * runs its dismiss handling.
		 */
		@Override
		protected final void onSwipe(boolean left) {
			this.dragging = false;
			AbsPauseDialog dialog = ref.get();
			if (dialog != null && dialog.isShowing()) {
				if (left) {
					dialog.setDragOffset(-1);
				} else {
					dialog.cancel();
				}
			}
		}
	}

	protected abstract void buildContent(LinearLayout container);

	protected PresidentGameView getGame() {
		return game;
	}

	private void setBackgroundAlpha(int alpha) {
		// Opaque black whose alpha is then lowered, so the alpha alone sets how dark the game
		// behind appears.
		ColorDrawable drawable = new ColorDrawable(0xFF000000);
		drawable.setAlpha(alpha);
		getWindow().setBackgroundDrawable(drawable);
		
		// On Honeycomb and later the status bar takes the green status colour blended with the
		// dimmed black, so it darkens together with the background.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			int statusBarColor = ViewUtils.getColorCompat(getContext(), R.color.GreenStatusColor);
			statusBarColor = ViewUtils.blendColors(statusBarColor, drawable.getColor());
			ViewUtils.setStatusBarColorCompat(getWindow(), statusBarColor);
		}
	}

	protected final TextView addMenuItem(ViewGroup parent, int labelId, int iconId, Runnable onClick) {
		return addMenuItem(parent, labelId, iconId, false, onClick);
	}

	/**
	 * Each row is preceded by a one-pixel divider in the dialog stroke colour, so even the first
	 * row sits below a divider. last switches to the background selector meant for the bottom row.
	 */
	protected final TextView addMenuItem(ViewGroup parent, int labelId, int iconId, boolean last, Runnable onClick) {
		View line = new View(getContext());
		line.setBackgroundColor(ViewUtils.getColorCompat(getContext(), R.color.dialog_stroke_color));
		line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
		parent.addView(line);

		TextView item = (TextView) getLayoutInflater().inflate(R.layout.pauselistitem, parent, false);
		if (last) {
			item.setBackgroundResource(R.drawable.last_menu_icon_background_selector);
		}
		// A null onClick leaves the row without effect instead of failing.
		item.setOnClickListener(new RunnableClickListener(onClick));
		item.setGravity(Gravity.CENTER_VERTICAL);
		item.setText(labelId);
		item.setCompoundDrawablePadding(ViewUtils.dpToPx(getContext(), 10));
		item.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);

		parent.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return item;
	}

	@Override
	public void show() {
		// -1 opens the dialog fully in place with the darkest background.
		this.showWithOffset(-1);
	}

	public final void showWithOffset(int dragOffset) {
		ViewUtils.setStatusBarColorCompat(getWindow(), ViewUtils.getColorCompat(getContext(), R.color.GreenStatusColor));
		// On a non-large landscape screen at least 500 px tall with ads enabled, the window is
		// pinned to the top with the alert margin; otherwise it is centered.
		if (getWindow() != null && getGame() != null && getGame().getActivity() != null) {
			LayoutParams attrs = getWindow().getAttributes();
			if (getGame() != null && getGame().getActivity() != null && !ScreenUtils.isLargeScreen(getGame().getActivity()) && isLandscape()
					&& ViewUtils.getScreenHeight((Activity) getGame().getActivity()) >= 500 
					&& AdManager.hasAds()) {
				attrs.gravity = Gravity.TOP;
				attrs.y = getGame().getActivity().getResources().getDimensionPixelSize(R.dimen.alert_dialog_margin);
			} else {
				attrs.gravity = Gravity.CENTER;
			}
			getWindow().setAttributes(attrs);
		}

		// Without a game no content is built and only the steps below run; setDragOffset then
		// needs -1, because any other offset reads the display width through the game.
		if (game != null) {
			getWindow().getDecorView().setOnTouchListener(touchHandler);

			// Starts at the lightest alpha; setDragOffset below sets the real value before the
			// dialog is shown.
			setBackgroundAlpha(minAlpha);

			frame = new FrameLayout(getContext());
			container = new LinearLayout(getContext());
			container.setBackgroundResource(R.drawable.margin_dialog_background);
			container.setOrientation(LinearLayout.VERTICAL);
			
			int padding = getContext().getResources().getDimensionPixelOffset(R.dimen.dialog_inset) + ViewUtils.dpToPx(getContext(),4);
			container.setPadding(padding, 0, padding, ViewUtils.dpToPx(getContext(), 4));
			container.setMinimumWidth(ViewUtils.dpToPx(getContext(),400));

			RelativeLayout title = new RelativeLayout(getContext());

			TextView tv = new TextView(getContext());
			tv.setText(R.string.gamePaused);
			int titleId = R.id.pausedTitle;
			tv.setId(titleId);
			ViewUtils.setTextAppearanceCompat(tv, R.style.TitleTextStyle);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			final int topPadding = getContext().getResources().getDimensionPixelSize(R.dimen.menu_item_padding) / 2;
			tv.setPadding(0, topPadding, 0, topPadding);

			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			// -1 is RelativeLayout.TRUE, which switches the rule on.
			titleParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			title.addView(tv, titleParams);

			if (showSettings) {
				ImageView icon = new ImageView(getContext());
				icon.setImageResource(R.drawable.settings_icon);
				icon.setBackgroundResource(R.drawable.action_bar_icon_background);
				icon.setPadding(topPadding, 5, topPadding, 0);
				icon.setOnClickListener(new ActionClickListener(this));
				icon.setFocusable(true);
				final int buttonSize = getContext().getResources().getDimensionPixelOffset(R.dimen.dialog_paused_setting_icon_size);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
				title.addView(icon, params);
			}

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			layoutParams.topMargin = topPadding;
			layoutParams.bottomMargin = topPadding;
			container.addView(title, layoutParams);

			// Subclass rows go below the title row.
			buildContent(container);

			FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			containerParams.gravity = Gravity.CENTER_HORIZONTAL;
			
			// Same placement test as for the window, but with a 600 px height threshold for moving
			// the card to the top.
			if (getGame() != null && getGame().getActivity() != null && !ScreenUtils.isLargeScreen(getGame().getActivity()) && isLandscape()
					&& ViewUtils.getScreenHeight((Activity) game.getActivity()) >= 600 
					&& AdManager.hasAds() ) {
				containerParams.gravity |= Gravity.TOP;
				containerParams.topMargin = getGame().getActivity().getResources().getDimensionPixelSize(R.dimen.alert_dialog_margin);
			} else {
				containerParams.gravity |= Gravity.CENTER_VERTICAL;
			}

			container.setLayoutParams(containerParams);
			frame.addView(container);

			setContentView(frame);
			final FrameLayout f = frame;
			// The banner is added only when the screen height exceeds 62dp × (1 + getDepth()). Its
			// height comes from AdManager in dp and is converted to pixels.
			if (getGame() != null && getGame().getActivity() != null && 
					ViewUtils.getScreenHeight((Activity) getGame().getActivity()) > ViewUtils.dpToPx(getContext(), 62) * (1 + getDepth())) {
				int height = ViewUtils.dpToPx(getGame().getActivity(), (int) AdManager.getAdHeight(getGame().getActivity()));
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
				params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				
				AdManager.createAds(getGame().getActivity(), f, params);
				AdManager.loadBanner(getGame().getActivity());

			}
		}

		// Runs after the frame exists so updateLayout can apply the margin. The dismiss listener
		// is registered before show so a subclass's onDismiss sees every close.
		setDragOffset(dragOffset);
		setOnDismissListener(this);
		super.show();
	}

	private boolean isLandscape() {
		return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Turns a drag distance into a position: the left margin is width minus |offset|, and alpha
	 * rises from 10 with the offset, capped at 160. For example, width 1000 and offset 250 give
	 * margin 750 and alpha 10 + 150 × 0.5 = 85. onScroll instead stores |dx| itself as the margin.
	 */
	public final void setDragOffset(int offset) {
		if (offset != -1) {
			int width = ViewUtils.getDisplaySizeCompat(getGame().getActivity().getWindowManager().getDefaultDisplay()).x;
			this.dragOffset = width - Math.abs(offset);
			this.alpha = Math.min(maxAlpha, (int) (minAlpha + (maxAlpha - minAlpha) * ((offset * 2f) / width)));
		} else {
			// Rest state: pause status colour, no margin and full alpha.
			int statusBarColor = ViewUtils.getColorCompat(getContext(), R.color.GreenPauseStatusColor);
			ViewUtils.setStatusBarColorCompat(getWindow(), statusBarColor);			
			this.dragOffset = offset;
			this.alpha = maxAlpha;
		}
		updateLayout();
	}

	/**
	 * When dragging, the negative right margin mirrors the left one, so the frame shifts sideways
	 * without shrinking. frame is null until showWithOffset has built content, so before that only
	 * the background alpha changes.
	 */
	protected final android.view.ViewGroup.LayoutParams updateLayout() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		if(dragOffset!=-1) {
			params.leftMargin = dragOffset;
			params.rightMargin = -params.leftMargin;
			setBackgroundAlpha(alpha);
		} else {
			params.leftMargin = 0;
			params.rightMargin = 0;
			setBackgroundAlpha(maxAlpha);
		}
		if (frame != null) {
			frame.setLayoutParams(params);
		}
		return params;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.DialogInterface.OnDismissListener#onDismiss(android.content.DialogInterface)
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	/**
	 * Runs a menu row's task when the row is clicked.
	 */
	private static final class RunnableClickListener implements View.OnClickListener {
		private Runnable action;

		public RunnableClickListener(Runnable action) {
			this.action = action;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public final void onClick(View v) {
			if (action != null) {
				this.action.run();
			}
		}
	}

	/**
	 * Forwards settings icon clicks to onSettingsClick and holds the dialog weakly so the listener
	 * does not keep it alive.
	 */
	private static final class ActionClickListener implements View.OnClickListener {
		private WeakReference<AbsPauseDialog> ref;

		public ActionClickListener(AbsPauseDialog dialog) {
			ref = new WeakReference<AbsPauseDialog>(dialog);
		}

		@Override
		public final void onClick(View v) {
			AbsPauseDialog dialog = AbsPauseDialog.ActionClickListener.this.ref.get();
			if (dialog != null) {
				dialog.onSettingsClick();
			}
		}
	}

	protected abstract void onSettingsClick();
}
