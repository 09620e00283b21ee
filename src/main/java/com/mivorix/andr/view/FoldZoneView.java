/*
 * Draws the pile of played card groups (splits) as overlapping card images, each tagged with its
 * card code. showSplits redraws the whole history only when some of its cards are not shown yet.
 * addSplit adds just the latest split and can fly it in from a source view. Both go through
 * addSplitView, which shifts each new split by offsetX and offsetY, state that persists between
 * calls. A poker combination label stays hidden until the cards are in place.
 */
package com.mivorix.andr.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavik.library.view.ScreenUtils;
import com.valtavik.library.view.ViewUtils;
import com.valtavik.president.ctrl.MoveRules2;
import com.valtavik.president.model.PresidentCard;
import com.valtavik.president.model.PresidentFoldSplit;
import com.mivorix.andr.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class FoldZoneView extends FrameLayout {
	/**
	 * Current shift of the pile in pixels. It is subtracted from each card's margins, so a
	 * positive value moves the cards left and up.
	 */
	private int offsetX;
	private int offsetY;

	public FoldZoneView(final Context context) {
		super(context);
	}

	public FoldZoneView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public FoldZoneView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("NewApi")
	public FoldZoneView(final Context context, final AttributeSet attrs, final int defStyle, final int stringId) {
		super(context, attrs, defStyle, stringId);
	}

	/**
	 * Changes display of all splits history
	 */
	public final void showSplits(final LinkedList<PresidentFoldSplit> splitHistory) {

		// The check only asks whether every card in the history is on screen. Extra cards already
		// shown do not force a redraw, and an empty history leaves the zone unchanged.
		boolean superficialCompare = true;

		compare: for (PresidentFoldSplit splits : splitHistory) {
			List<PresidentCard> cards = splits.getCards();

			for (PresidentCard card : cards) {
				boolean found = false;

				for (int i = 0, size = getChildCount(); i < size; i++) {
					View child = getChildAt(i);

					if (child.getTag() != null && (Integer) child.getTag() == card.getCode()) {
						found = true;
						break;
					}
				}

				// at least one card is not displayed: everything is redrawn
				if (!found) {
					superficialCompare = false;
					break compare;
				}
			}
		}

		if (superficialCompare) {
			// every card is already displayed
			return;
		}

		clearViews();

		int previousCount = 0;

		// stacking splits
		for (int i = 0, size = splitHistory.size(); i < size; i++) {
			PresidentFoldSplit split = splitHistory.get(i);
			// No source view and a zero delay, so the redraw is immediate. previousCount carries
			// the size of the preceding split, which is 0 for the first split.
			addSplitView(split, i, previousCount, null, 0l);
			previousCount = split.getCards().size();
		}
	}

	/**
	 * Split append
	 */
	public final void addSplit(final LinkedList<PresidentFoldSplit> splitHistory, final View source, final long delay) {

		if (splitHistory.isEmpty()) {
			return;
		}

		int previousCount = 0;
		int index = splitHistory.size();

		if (splitHistory.size() > 1) {
			previousCount = splitHistory.get(splitHistory.size() - 2).getCards().size();
		}

		addSplitView(splitHistory.getLast(), index, previousCount, source, delay);
	}

	/**
	 * Adds a split to the window
	 * 
	 * @param split
	 * @param index
	 * @param previousCount
	 *            count of elements before addition
	 * @param source
	 * @param delay
	 */
	private void addSplitView(final PresidentFoldSplit split, final int index, final int previousCount, final View source, final long delay) {
		final int cardWidth = getResources().getDimensionPixelSize(R.dimen.fold_card_width);
		final int cardHeight = (int) (cardWidth * CardView.aspectRatio);
		final int xStep = getResources().getDimensionPixelSize(R.dimen.fold_split_x_offset);
		final int yStep = getResources().getDimensionPixelSize(R.dimen.fold_split_y_offset);
		final Random r = new Random();

		// An empty zone starts again at the centre. Otherwise the pile moves only when the new
		// split has at least as many cards as the previous one.
		if (getChildCount() == 0) {
			offsetX = 0;
			offsetY = 0;
		} else if (previousCount <= split.getCards().size()) {
			// Horizontally, a shift of two steps or more in either direction comes back one step.
			// Index 0 moves one step lower, and any other split moves one step lower or stays at
			// random. With xStep 10 and offsetX -20, the next value is -10.
			if (offsetX >= 2 * xStep) {
				offsetX -= xStep;
			} else if (offsetX <= -2 * xStep) {
				offsetX += xStep;
			} else if (index == 0) {
				offsetX -= xStep;
			} else {
				offsetX += xStep * (r.nextBoolean() ? -1 : 0);
			}

			// Vertically the range runs from -2 to 3 steps, and either limit pulls back one step.
			// A value of 0 always becomes -yStep; any other value changes by one step either way
			// at random.
			if (offsetY >= 3 * yStep) {
				offsetY -= yStep;
			} else if (offsetY <= -2 * yStep) {
				offsetY += yStep;
			} else if (offsetY == 0) {
				offsetY -= yStep;
			} else {
				offsetY += yStep * (r.nextBoolean() ? -1 : 1);
			}
		}

		// After a three-card split followed by a smaller one, the horizontal shift resets to 0 and
		// the vertical shift is kept.
		if (previousCount == 3 && previousCount > split.getCards().size()) {
			offsetX = 0;
		}

		float cardOffset = 0.5f;
		int cardCount = split.getCardCount();

		// cardOffset is the gap between neighbouring cards as a fraction of card width. It
		// tightens to 0.3 for more than four cards, or for four cards on a screen that is neither
		// large nor landscape.
		if (cardCount > 4 || (cardCount == 4 && !ScreenUtils.isLargeScreen(getContext()) && !ScreenUtils.isLandscape(getContext()))) {
			cardOffset = 0.3f;
		}

		List<View> cardList = new ArrayList<>(4);
		List<PresidentCard> cards = new ArrayList<>(split.getCards());

		Collections.sort(cards, MoveRules2.orderFor(false));

		int i = 0;

		for (PresidentCard card : cards) {
			ImageView cardView = new ImageView(getContext());
			cardView.setAdjustViewBounds(true);
			cardView.setImageBitmap(ViewUtils.decodeSampledBitmap(getResources(), DrawableUtils.getCardDrawableId(getContext(), card), cardWidth, cardHeight));

			FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(cardWidth, cardHeight);
			cardParams.gravity = Gravity.CENTER_HORIZONTAL;
			// Cards spread symmetrically around the centre. With 3 cards, cardOffset 0.5, width
			// 100 and offsetX 0, the left margins are -50, 0 and 50.
			cardParams.leftMargin = (int) ((-(cardOffset / 2f * (split.getCardCount() + 1)) + cardOffset * (++i)) * (float) cardWidth) - offsetX;
			cardParams.topMargin = -offsetY;

			cardView.setTag(card.getCode());
			addView(cardView, cardParams);
			cardList.add(cardView);
		}

		CharSequence combinationCharSequence = null;

		// Poker types 4 to 7 get a label when the showPokerCombiHelp preference is on, which is
		// the default; any other type removes an existing label.
		if (split.getPokerType() >= 4 && PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("showPokerCombiHelp", true)) {
			Context context = getContext();

			switch (split.getPokerType()) {
				case 4:
					combinationCharSequence = context.getText(R.string.poker_suit);
					break;
				case 5:
					combinationCharSequence = context.getText(R.string.poker_color);
					break;
				case 6:
					combinationCharSequence = context.getText(R.string.poker_full);
					break;
				case 7:
					combinationCharSequence = context.getText(R.string.poker_flush);
					break;
			}
		}

		if (combinationCharSequence != null) {
			TextView combinationTextView = (TextView) findViewById(R.id.foldCombiHelp);

			if (combinationTextView == null) {
				// The label layout is inflated into this zone once and then reused; when it
				// already exists, it is raised above the newly added cards.
				inflate(getContext(), R.layout.ingame_fold_combination_help, this);
				combinationTextView = (TextView) findViewById(R.id.foldCombiHelp);
			} else {
				bringChildToFront(combinationTextView);
			}

			combinationTextView.setText(combinationCharSequence);
			// Hidden until the cards are in place: it is shown at once below when there is no
			// delay, otherwise when the latest animation ends.
			combinationTextView.setVisibility(View.GONE);
		} else {
			TextView combinationTextView = (TextView) findViewById(R.id.foldCombiHelp);

			if (combinationTextView != null) {
				removeView(combinationTextView);
			}
		}

		if (delay > 0) {
			animateCards(cardList, source, delay);
		} else {
			View helpView = findViewById(R.id.foldCombiHelp);

			if (helpView != null) {
				helpView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void animateCards(final List<View> cards, final View source, final long delay) {
		int[] startViewCoords = new int[2];
		source.getLocationInWindow(startViewCoords);

		int[] endViewCoords = new int[2];
		getLocationInWindow(endViewCoords);
		forceLayout();

		int cardWidth = getResources().getDimensionPixelSize(R.dimen.fold_card_width);

		// The zone's size normalises the travel distance, with a floor of one card width across
		// and one and a half card widths down.
		final float toXDelta = Math.max(cardWidth, getWidth());
		final float toYDelta = Math.max(3 * cardWidth / 2, getHeight());

		float fromXDelta = startViewCoords[0] - endViewCoords[0];
		float fromYDelta = startViewCoords[1] - endViewCoords[1];

		// The start point is pushed 10% further from the zone, capped at 50 px per axis: 300
		// becomes 330, and 800 becomes 850.
		if (fromXDelta > 0) {
			fromXDelta += Math.min(fromXDelta * 0.1f, 50);
		} else if (fromXDelta < 0) {
			fromXDelta -= Math.min(Math.abs(fromXDelta * 0.1f), 50);
		}

		if (fromYDelta > 0) {
			fromYDelta += Math.min(fromYDelta * 0.1f, 50);
		} else if (fromYDelta < 0) {
			fromYDelta -= Math.min(Math.abs(fromYDelta * 0.1f), 50);
		}

		// The duration scales delay by the normalised distance. For example, delay 400, a zone of
		// 200 by 300 and a start offset of (330, 0) give 400 × 1.65 = 660 ms.
		int duration = (int) (delay * Math.sqrt(Math.pow(fromXDelta / toXDelta, 2) + Math.pow(fromYDelta / toYDelta, 2)));

		getParent().bringChildToFront(this);

		Animation am;

		for (View card : cards) {
			// the tag identifies the latest started animation
			final long timeTag = System.currentTimeMillis();
			// The zone's tag ends up holding the last card's start time, so only the listeners
			// with that time reveal the label and reorder the siblings.
			setTag(Long.toString(timeTag));

			// The start offsets are absolute pixels measured from the zone. Each card ends at
			// its laid-out position.
			am = new TranslateAnimation(Animation.ABSOLUTE, fromXDelta, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, fromYDelta, Animation.ABSOLUTE, 0);

			am.setDuration(duration);
			am.setAnimationListener(new CardAnimationListener(this, timeTag, false));

			card.startAnimation(am);
		}
	}

	/**
	 * Clear all views and reset offset
	 */
	public final void clearViews() {
		offsetX = 0;
		offsetY = 0;
		removeAllViews();
	}

	/**
	 * Handles each card's fly-in animation through a weak reference to the zone, so the zone is
	 * not kept alive; the calls do nothing once the zone has been collected.
	 */
	static final class CardAnimationListener implements Animation.AnimationListener {
		private WeakReference<FoldZoneView> viewRef;
		private long startTime;
		/**
		 * When set, the start of the animation removes the label and the end clears all views;
		 * animateCards passes false.
		 */
		private boolean clearOnEnd;

		public CardAnimationListener(final FoldZoneView view, final long startTime, final boolean clearOnEnd) {
			this.viewRef = new WeakReference<FoldZoneView>(view);
			this.startTime = startTime;
			this.clearOnEnd = clearOnEnd;
		}

		public final void onAnimationEnd(final Animation animation) {
			FoldZoneView view = viewRef.get();

			if (view != null) {
				if (clearOnEnd) {
					view.clearViews();
				}

				// only the latest started animation goes on
				if ((view.getTag() == null ? -1 : Long.valueOf((String) view.getTag())) != startTime) {
					return;
				}

				View helpView = view.findViewById(R.id.foldCombiHelp);

				if (helpView != null) {
					helpView.setVisibility(View.VISIBLE);
				}

				// On API 16 and later, the zone was raised for the animation. So the south player
				// zone, every message view and the south action bar are raised back above it in
				// turn, which leaves the action bar on top.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					ViewGroup layout = (ViewGroup) view.getParent();
					bringToFront(layout, R.id.SouthPlayerZone);
					bringToFront(layout, R.id.opp1_msg);
					bringToFront(layout, R.id.opp2_msg);
					bringToFront(layout, R.id.opp3_msg);
					bringToFront(layout, R.id.opp4_msg);
					bringToFront(layout, R.id.opp5_msg);
					bringToFront(layout, R.id.opp6_msg);
					bringToFront(layout, R.id.south_msg);
					bringToFront(layout, R.id.SouthActionBar);
				}
			}
		}

		private static void bringToFront(final ViewGroup layout, final int resId) {
			View child = layout.findViewById(resId);

			if (child != null) {
				layout.bringChildToFront(child);
			}
		}

		public final void onAnimationStart(final Animation animation) {
			FoldZoneView view = viewRef.get();

			if (view != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					view.getParent().bringChildToFront(view);
				}
				if (clearOnEnd) {
					View helpView = view.findViewById(R.id.foldCombiHelp);

					if (helpView != null) {
						view.removeView(helpView);
					}
				}
			}
		}

		public final void onAnimationRepeat(final Animation animation) {
		}
	}

	static final class StartAnimationTask implements Runnable {
		private WeakReference<View> viewRef;
		private WeakReference<Animation> animationRef;

		public StartAnimationTask(final View view, final Animation animation) {
			this.viewRef = new WeakReference<View>(view);
			this.animationRef = new WeakReference<Animation>(animation);
		}

		public final void run() {
			View view = viewRef.get();
			Animation animation = animationRef.get();

			// references may have been cleared
			if (view != null && animation != null) {
				view.startAnimation(animation);
			}
		}
	}
}
