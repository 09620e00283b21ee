/*
 * Base for a popup that shows itself at the top centre of the activity's window as soon as it is
 * constructed. Subclasses supply the layout, the button id, onOpen for button clicks and onClose
 * for clicks elsewhere. A swipe listener drags and fades the popup and calls onOpen through
 * refresh() past a width-based threshold. The constructor calls getLayoutResId and getButtonId, so
 * these must not rely on subclass fields, which are still unassigned then.
 */
package com.valtavik.library.view;

import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.valtavik.library.common.AbstractGameActivity;
import com.valtavik.library.common.ResourceIds;

import java.lang.ref.WeakReference;

/**
 * Wrapper of the popup window implementation, shown at the top of the screen
 * and reacting to horizontal swipes
 * 
 */
public abstract class PopupDialog<E extends AbstractGameActivity> extends PopupWindow
		implements View.OnClickListener {

	/**
	 * Screen width, measured by the first popup and reused by all later ones without being read
	 * again.
	 */
	private static int cachedWidth;

	private ViewGroup contentView;
	private final int margin;
	protected WeakReference<E> activityRef;

	public PopupDialog(E activity) {
		super(activity);

		activityRef = new WeakReference<E>(activity);
		// Outside fullscreen the top offset is twice the popupMargin dimension, so 8 px becomes 16
		// px.
		if (!activity.getBooleanPref("fullscreen", false)) {
			margin = activity.getResources().getDimensionPixelSize(ResourceIds.dimen.popupMargin) * 2;
		} else {
			margin = activity.getResources().getDimensionPixelSize(ResourceIds.dimen.popupMargin);
		}

		setClippingEnabled(false);
		getBackground().setAlpha(0);

		// Inflating against the decor view, a FrameLayout, gives the content
		// FrameLayout.LayoutParams, which the swipe listener casts to.
		contentView = (ViewGroup) LayoutInflater.from(activity).inflate(getLayoutResId(),
				(ViewGroup) activity.getWindow().getDecorView(), false);

		contentView.findViewById(getButtonId()).setOnClickListener(this);
		contentView.setOnClickListener(this);
		setOutsideTouchable(false);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		update();

		if (cachedWidth == 0) {
			Display display = activity.getWindowManager().getDefaultDisplay();
			Point point = ViewUtils.getDisplaySizeCompat(display);
			cachedWidth = point.x;
		}
		// Drag distance needed to refresh: half the width in portrait, a quarter in landscape or
		// on a large screen, and a sixth in landscape on a large screen, so 1920 px gives 320 px.
		int swipeThreshold = cachedWidth / 2;
		if (ScreenUtils.isLandscape(activity) && ScreenUtils.isLargeScreen(activity)) {
			swipeThreshold = cachedWidth / 6;
		} else if (ScreenUtils.isLandscape(activity)) {
			swipeThreshold = cachedWidth / 4;
		} else if (ScreenUtils.isLargeScreen(activity)) {
			swipeThreshold = cachedWidth / 4;
		}
		contentView.setOnTouchListener(new SwipeDismissListener(this, margin, swipeThreshold));

		showAtAnchor(activity.getWindow().getDecorView());
	}

	protected void showAtAnchor(View anchor) {
		try {
			E activity = activityRef.get();
			if (activity != null) {
				showAtLocation(anchor, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, margin);
			}
		} catch (Exception e) {
			Log.e("ValtavikPopup", "Cannot open popup", e);
		}
	}

	@Override
	public void onClick(View view) {
		E activity = activityRef.get();
		if (activity != null) {
			if (view.getId() == getButtonId()) {
				onOpen(activity);
			} else {
				onClose(activity);
			}
		} else {
			dismiss();
		}
	}

	protected final void refresh() {
		E activity = activityRef.get();
		if (activity != null) {
			onOpen(activity);
		}
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			Log.w("GameNotification", "Cannot close multiplayer windows : " + e.getMessage());
		}
	}

	protected abstract int getLayoutResId();

	protected abstract void onOpen(E activity);

	protected abstract int getButtonId();

	protected abstract void onClose(E activity);

	private static final class SwipeDismissListener implements View.OnTouchListener {

		private int contentWidth, downX, deltaX, sideMargin, swipeThreshold;
		private WeakReference<PopupDialog<? extends AbstractGameActivity>> dialogRef;

		public SwipeDismissListener(PopupDialog<? extends AbstractGameActivity> dialogRef,
				int sideMargin, int swipeThreshold) {
			this.dialogRef = new WeakReference<PopupDialog<? extends AbstractGameActivity>>(
					dialogRef);
			this.sideMargin = sideMargin;
			this.swipeThreshold = swipeThreshold;
		}

		@Override
		public final boolean onTouch(View view, MotionEvent event) {
			PopupDialog<? extends AbstractGameActivity> dialog = dialogRef.get();
			if (dialog != null && dialog.isShowing()) {
				// Read on the first touch, since the width is 0 until the content has been laid
				// out.
				if (contentWidth == 0) {
					contentWidth = dialog.getContentView().getWidth();
				}
				FrameLayout.LayoutParams bg = (FrameLayout.LayoutParams) dialog.getContentView()
						.getLayoutParams();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						// Raw screen coordinates are used because the window itself moves with the
						// finger, which would shift view-relative positions.
						downX = (int) event.getRawX();
						deltaX = 0;
						break;
					}
					case MotionEvent.ACTION_MOVE: {
						deltaX = (int) event.getRawX() - downX;
						dialog.update(deltaX, sideMargin, -1, -1, true);
						// Opacity falls with drag distance: with a 600 px width, a 150 px drag
						// gives 0.75, and 600 px or more gives 0.
						float alpha = Math.max(0.0F, (float) (contentWidth - Math.abs(deltaX))
								/ (float) contentWidth);
						ViewUtils.setViewAlphaCompat(dialog.getContentView(), alpha);
						if (Math.abs(deltaX) > swipeThreshold) {
							// Runs on every move event beyond the threshold, so one long swipe may
							// call onOpen many times.
							dialog.refresh();
						}
						break;
					}
					case MotionEvent.ACTION_UP: {
						bg.leftMargin = 0;
						bg.rightMargin = 0;
						dialog.update(0, sideMargin, -1, -1, true);
						ViewUtils.setViewAlphaCompat(dialog.getContentView(), 1.0F);
						// Because every event is consumed, a release within 10 px of the press is
						// turned into a click on the content, which calls onClose.
						if (Math.abs(deltaX) < 10) {
							view.performClick();
						}
						break;
					}
					default: {
						break;
					}
				}
			}

			return true;
		}
	}
}
