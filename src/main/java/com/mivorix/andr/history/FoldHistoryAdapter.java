/*
 * Renders one row per fold-history entry for a list, reading each row's data from the string maps
 * passed to the SimpleAdapter constructor. getView lets the base class bind the cell texts, then
 * sizes the row to the player count, tints odd-numbered folds, and gives a distinct background to
 * the cell of the player who opened the fold, finished, or made a revolution. cardsIdForPlayer
 * turns the seat keys stored under "firstOnFold", "finishedPlayer" and "revolution" into cell view
 * ids. No row can be selected or clicked.
 */
package com.mivorix.andr.history;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.valtavik.library.view.ViewUtils;
import com.mivorix.andr.R;

import java.util.List;
import java.util.Map;

public final class FoldHistoryAdapter extends SimpleAdapter {
	
	public FoldHistoryAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) super.getView(position, convertView, parent);
		// The player count is read from item 0 only, so every row is sized from the first map's
		// "numPlayers" value; the weight sum spreads the row across that many seat cells.
		int numPlayers = Integer.valueOf((String) ((Map<String,?>) this.getItem(0)).get("numPlayers")).intValue();
		row.setWeightSum(numPlayers);
		// Tint follows the parity of "num", not the list position, so all rows of one fold share a
		// tint; e.g. every row of fold 3 is tinted and every row of fold 4 is not.
		int foldNum = Integer.valueOf((String) ((Map<String,?>) this.getItem(position)).get("num")).intValue();
		if (foldNum % 2 == 1) {
			row.setBackgroundColor(ViewUtils.getColorCompat(row.getContext(), R.color.foldHistoryOddBack));
		} else {
			// A recycled convertView may still carry the tint of an earlier odd row, so even rows
			// must clear it explicitly.
			ViewUtils.setBackgroundCompat(row, null);
		}
		
		String firstOnFold = (String) ((Map<String,?>) this.getItem(position)).get("firstOnFold");
		String finishedPlayer = (String) ((Map<String,?>) this.getItem(position)).get("finishedPlayer");
		String revolutionPlayer = (String) ((Map<String,?>) this.getItem(position)).get("revolution");
		
		// Each id is -1 when the map has no such key or the seat key is not one the mapping knows.
		int firstOnFoldResId = cardsIdForPlayer(firstOnFold);
		int finishedPlayerResId = cardsIdForPlayer(finishedPlayer);
		int revolutionPlayerResId = cardsIdForPlayer(revolutionPlayer);
		
		for (int i = 0; i < row.getChildCount(); i++) {
			View view = row.getChildAt(i);
			int childId = view.getId();
			// Three-way matches are tested before pairs, and pairs before single roles, so a
			// player holding several roles gets the combined drawable; e.g. the opener who also
			// finished gets the first_finish background.
			if (childId == firstOnFoldResId || view.getId() == revolutionPlayerResId || view.getId() == finishedPlayerResId) {
				if (childId == firstOnFoldResId && childId == finishedPlayerResId 
						&& childId == revolutionPlayerResId) {
					view.setBackgroundResource(R.drawable.fold_history_first_finish_revolution_back);
				} else if (childId == firstOnFoldResId && childId == finishedPlayerResId) {
					view.setBackgroundResource(R.drawable.fold_history_first_finish_back);
				} else if (childId == firstOnFoldResId && childId == revolutionPlayerResId) {
					view.setBackgroundResource(R.drawable.fold_history_first_revolution_back);
				} else if (childId == revolutionPlayerResId && childId == finishedPlayerResId) {
					view.setBackgroundResource(R.drawable.fold_history_revolution_finish_back);
				} else if (childId == firstOnFoldResId) {
					view.setBackgroundResource(R.drawable.fold_history_first_back);
				} else if (childId == revolutionPlayerResId) {
					view.setBackgroundResource(R.drawable.fold_history_revolution_back);
				} else {
					view.setBackgroundResource(R.drawable.fold_history_finish_back);
				}
			} else {
				// Cells with no role are cleared so that highlights left on a recycled row do not
				// carry over.
				ViewUtils.setBackgroundCompat(view, null);
			}
		}
		return row; 
	}
	
	/**
	 * "Hn" maps to the first player cell and "P1" through "P6" to the following cells in order;
	 * null or any other key yields -1.
	 */
	private static int cardsIdForPlayer(String player) {
		if (player == null) return -1;
		if (player.equals("Hn")) {
			return R.id.player1Cards;
		} else if (player.equals("P1")) {
			return R.id.player2Cards;
		} else if (player.equals("P2")) {
			return R.id.player3Cards;
		} else if (player.equals("P3")) {
			return R.id.player4Cards;
		} else if (player.equals("P4")) {
			return R.id.player5Cards;
		} else if (player.equals("P5")) {
			return R.id.player6Cards;
		} else if (player.equals("P6")) {
			return R.id.player7Cards;
		}
		return -1;
	}

	/**
	 * Both overrides report every item as disabled, so the list treats rows as display-only.
	 */
	@Override
	public final boolean isEnabled(int position) {
		return false;
	}
	
	@Override
	public final boolean areAllItemsEnabled() {
		return false;
	}

}
