/*
 * Shows one playing card as an image. It is either inflated from a layout, taking its listener
 * from the hosting PresidentActivity's game view, or built in code from a card and layout params.
 * Clicks and the media play key both go to listener.onCardClicked. The background is recomputed
 * from the selected state, focus and the card back chosen in preferences, and detaching from the
 * window drops the image and every listener.
 */
package com.mivorix.andr.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valtavik.library.view.ScreenUtils;
import com.valtavik.library.view.ViewUtils;
import com.valtavik.president.model.PresidentCard;
import com.valtavik.president.model.PresidentCardPackage;
import com.mivorix.andr.PresidentActivity;
import com.mivorix.andr.R;

public class CardView extends ImageView implements View.OnClickListener, View.OnKeyListener {
	/**
	 * Unique id of the associated card
	 */
	private int cardId = -1;

	/**
	 * Reference of the associated card (when created locally)
	 */
	private transient PresidentCard card;

	/**
	 * Action listener
	 */
	protected PresidentGameView listener;

	/**
	 * Color filter applied when the card is dimmed
	 */
	private final static int dimColor = Color.parseColor("#cfcfcf");

	/**
	 * Flag state
	 */
	private boolean flagged;

	protected float xOffset = 0f;
	protected float yOffset = 0f;

	public static int defaultWidth = 150;
	public static int defaultHeight = 135;
	/**
	 * Height-to-width ratio of a card; FoldZoneView derives card height as width times this value,
	 * so a card 100 px wide is 143 px high.
	 */
	public static float aspectRatio = 1.43f;
	public static int noValue = -1;

	/**
	 * {@inheritDoc}
	 */
	public CardView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		disableFeedback();

		if (context instanceof PresidentActivity) {
			listener = ((PresidentActivity) context).getGameView();
		}
	}

	/**
	 * Initialize the image card based on the action listener and the <b>INTERNAL</b> PresidentCard
	 */
	public CardView(final PresidentGameView listener, final PresidentCard card, final ViewGroup.LayoutParams params) {
		super(listener.getActivity());
		setLayoutParams(params);
		disableFeedback();
		cardId = card.getCode();
		this.card = card;
		this.listener = listener;

		if (cardId != -1 && getCard() != null) {
			int width = getWidth();
			int height = getHeight();

			// Layout not initialized
			if (width == 0) {
				width = getLayoutParams().width;
				height = getLayoutParams().height;
			}

			// Sets this view to resize based on bounds while retaining its drawable's original aspect ratio
			this.setAdjustViewBounds(true);

			// With a known size the bitmap is decoded down to that size; with a zero width the
			// drawable resource is loaded at full resolution instead.
			if (width != 0) {
				setImageBitmap(ViewUtils.decodeSampledBitmap(getResources(), DrawableUtils.getCardDrawableId(getContext(), this.card), width, height));
			} else {
				setImageResource(DrawableUtils.getCardDrawableId(getContext(), this.card));
			}

			this.setOnClickListener(this);
			this.setOnKeyListener(this);
			// setOnClickListener marks the view clickable, so clickability is turned off after it;
			// the listener stays attached for when the view is made clickable again.
			this.setClickable(false);
		}
	}

	private void disableFeedback() {
		setHapticFeedbackEnabled(false);
		setSoundEffectsEnabled(false);
	}

	/**
	 * Plays the card on the media play key
	 */
	public boolean onKey(View v, final int keyCode, final KeyEvent event) {
		// Only the media play key is consumed; every other key returns false, so normal key
		// handling continues.
		switch (keyCode) {
			case KeyEvent.KEYCODE_MEDIA_PLAY: {
				listener.onCardClicked(this);
				return true;
			}
		}

		return false;
	}

	public void onClick(final View v) {
		if (listener != null) {
			listener.onCardClicked(this);
		}
	}

	/**
	 * When only the id is set, the card is looked up through PresidentCardPackage and then kept in
	 * the field for later calls.
	 */
	public final PresidentCard getCard() {
		if (card == null) {
			card = PresidentCardPackage.getCardById(cardId);
		}

		return card;
	}

	public final void setCard(final PresidentCard card) {
		if (card == null) {
			return;
		}

		this.cardId = card.getCode();
		this.card = card;
		setImageResource(DrawableUtils.getCardDrawableId(getContext(), this.card));
	}

	public final void setDimmed(final boolean dimmed) {
		if (dimmed) {
			// A MULTIPLY filter with #cfcfcf scales each colour channel to 207/255, about 81%,
			// which darkens the card but keeps its hues.
			setColorFilter(dimColor, PorterDuff.Mode.MULTIPLY);
		} else {
			clearColorFilter();
		}

		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		setImageDrawable(null);
		setOnClickListener(null);
		setOnLongClickListener(null);
		setOnKeyListener(null);
		// With the listener cleared, a later onClick does nothing because it checks for null.
		listener = null;
	}

	@Override
	protected void onFocusChanged(final boolean gainFocus, final int direction, final Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// Focus highlighting applies only on devices without a touchscreen; gaining focus passes
		// false, which selects the focused backgrounds.
		if (!ScreenUtils.hasTouchscreen(getContext())) {
			updateBackground(!gainFocus);
		}
	}

	@Override
	public void clearFocus() {
		super.clearFocus();
		updateBackground(true);
	}

	public final void updateBackground(final boolean defaultState) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

		// The card back preference is stored as a string with a default of "1"; a value that is
		// not a number keeps 1.
		int cardBack = 1;

		try {
			cardBack = Integer.valueOf(preferences.getString("IHMSelectedCardBack", "1"));
		} catch (NumberFormatException nfe) {
			// keep the default card back
		}

		// Unfocused state: a selected card gets no background for back 0, blue for 1 and orange
		// for 2, and keeps its current background for any other value; an unselected card loses
		// its background.
		if (defaultState) {
			if (isSelected()) {
				if (cardBack == 0) {
					ViewUtils.setBackgroundCompat(CardView.this, null);
				} else if (cardBack == 1) {
					setBackgroundResource(R.drawable.selected_blue_card_back);
				} else if (cardBack == 2) {
					setBackgroundResource(R.drawable.selected_orange_card_back);
				}

				return;
			} else {
				ViewUtils.setBackgroundCompat(CardView.this, null);
			}
		} else {
			// Focused state: selected cards use blue only for back 1 and orange for every other
			// value, including 0; unselected cards all share one focused background.
			if (isSelected()) {
				if (cardBack == 1) {
					setBackgroundResource(R.drawable.selected_focused_blue_card_back);
				} else {
					setBackgroundResource(R.drawable.selected_focused_orange_card_back);
				}
			} else {
				setBackgroundResource(R.drawable.focused_card_back);
			}
		}
	}

	public final void setFlagged(final boolean b) {
		this.flagged = b;
	}

	public final boolean isFlagged() {
		return flagged;
	}

	@Override
	public String toString() {
		if (card != null) {
			return card.toString() + " " + super.toString();
		}

		return super.toString();
	}
}
