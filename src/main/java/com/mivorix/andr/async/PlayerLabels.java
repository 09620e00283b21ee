/*
 * Resolves the text shown for players: role titles by finishing position, and player names by name
 * resource. Both come from default shared preferences, with string resources as the fallback, and
 * are cut to a length that depends on screen size. GameLoader uses getPlayerStringRes to give each
 * seat its name resource.
 */
package com.mivorix.andr.async;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valtavik.library.view.ScreenUtils;
import com.valtavik.president.ctrl.PresidentPlayerCtrl2;
import com.mivorix.andr.R;

/**
 * Utility class to get labels (names/roles) of players.
 */
public final class PlayerLabels {

	public static CharSequence getRoleLabel(Context context, int playerIndex, int playerCount) {
		// The length limit is 15 characters on large screens and 10 otherwise.
		return getRoleLabelTruncated(context, playerIndex, playerCount, (ScreenUtils.isLargeScreen(context) ? 15 : 10));
	}

	public static CharSequence getRoleLabelTruncated(Context context,
			int playerIndex, int playerCount, int maxLength) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		// Roles are chosen first from the top positions and then from the bottom positions, with
		// the middle ranks unlocked by the player count. With 4 players, index 0 is president, 1
		// is vice president, 2 is worker and 3 is homeless. With 6 players, 2 is minister and 3 is
		// concierge. With 3 players, index 1 falls through to secretary.
		if (playerIndex == 0) {
			return truncate(prefs.getString("labelPresident", context.getString(R.string.president)), maxLength);
		} else if (playerIndex == 1 && playerCount > 3) {
			return truncate(prefs.getString("labelVicePresident", context.getString(R.string.vicePresident)), maxLength);
		} else if (playerIndex == 2 && playerCount > 5) {
			return truncate(prefs.getString("labelMinister", context.getString(R.string.minister)), maxLength);
		} else if (playerIndex == (playerCount - 1)) {
			return truncate(prefs.getString("labelHomeless", context.getString(R.string.homeless)), maxLength);
		} else if (playerIndex == (playerCount - 2) && playerCount > 3) {
			return truncate(prefs.getString("labelWorker", context.getString(R.string.worker)), maxLength);
		} else if (playerIndex == (playerCount - 3) && playerCount > 5) {
			return truncate(prefs.getString("labelConcierge", context.getString(R.string.concierge)), maxLength);
		} 
		return truncate(prefs.getString("labelSecretary", context.getString(R.string.secretary)), maxLength);
	}
	
	private static String truncate(String text, int length) {
		// A length of -1 means no limit. Any other limit keeps the first length characters.
		if (length == -1) {
			return text;
		}
		if (text.length() > length) {
			return text.substring(0, length);
		}
		return text;
	}
	
	public static String getPlayerName(Context context, PresidentPlayerCtrl2 playerCtrl) {
		return getPlayerNameTruncatedByRes(context, playerCtrl.getNameRes());
	}
	
	public static String getPlayerNameTruncated(Context context, PresidentPlayerCtrl2 playerCtrl, int maxLength) {
		return getTruncatedName(context, playerCtrl.getNameRes(), maxLength);
	}

	public static String getPlayerNameTruncatedByRes(Context context, int playerPrefsRes) {
		// Names are limited to 13 characters on large screens and 10 otherwise.
		return getTruncatedName(context, playerPrefsRes, (ScreenUtils.isLargeScreen(context) ? 13 : 10));
	}

	private static String getTruncatedName(Context context, int playerPrefsRes, int length) {
		// A null context yields an empty string, with no preference lookup.
		if (context == null) {
			return "";
		}
		String name = getStoredPlayerName(context, playerPrefsRes);
		if (name.length() > length) {
			return name.substring(0, length);
		}
		return name;
	}

	private static String getStoredPlayerName(Context context, int playerPrefsRes) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		
		String playerName = null;
		// Each of the seven name resources has its own preference key, and the resource text is
		// the default value. Any other resource id leaves playerName null.
		if (playerPrefsRes == R.string.player1) {
			playerName = prefs.getString("Player1Name", context.getString(playerPrefsRes));
		} else if (playerPrefsRes == R.string.player2) {
			playerName = prefs.getString("Player2Name", context.getString(playerPrefsRes));
		} else if (playerPrefsRes == R.string.player3) {
			playerName = prefs.getString("Player3Name", context.getString(playerPrefsRes));
		} else if (playerPrefsRes == R.string.player4) {
			playerName = prefs.getString("Player4Name", context.getString(playerPrefsRes));
		} else if (playerPrefsRes == R.string.player5) {
			playerName = prefs.getString("Player5Name", context.getString(playerPrefsRes));
		} else if (playerPrefsRes == R.string.player6) {
			playerName = prefs.getString("Player6Name", context.getString(playerPrefsRes));
		} else if (playerPrefsRes == R.string.player7) {
			playerName = prefs.getString("Player7Name", context.getString(playerPrefsRes));
		}
		
		// A missing, blank or whitespace-only stored name falls back to the resource text.
		if (playerName == null || "".equals(playerName.trim())){
			try {
				return context.getString(playerPrefsRes);
			} catch (Exception e) {
				// This covers ids with no string resource, such as the -1 from getPlayerStringRes,
				// for which getString throws.
				return "Unamed";
			}
		}
		return playerName;
	}

    public static int getPlayerStringRes(int index) {
        // Indexes 0 to 6 map to player1 to player7. GameLoader asks for at most index 6, since it
        // creates at most 7 players.
        switch (index) {
        case 0:
            return R.string.player1;
        case 1:
            return R.string.player2;
        case 2:
            return R.string.player3;
        case 3:
            return R.string.player4;
        case 4:
            return R.string.player5;
        case 5:
            return R.string.player6;
        case 6:
            return R.string.player7;
        }
        // Any index outside 0 to 6 gets -1. getStoredPlayerName turns that into "Unamed".
        return -1;
    }
}
