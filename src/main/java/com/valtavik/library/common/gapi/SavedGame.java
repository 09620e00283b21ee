package com.valtavik.library.common.gapi;

import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A player's saved record, kept as JSON in the preferences and in the Play Games snapshot: the
 * player id, the unlocked achievements and, per game mode, the points since the mode's last reset,
 * the number of games and the number of forced finishes.
 */
public abstract class SavedGame {
	private static final String PLAYER_ID = "playerId";
	private static final String ACHIEVEMENTS = "achievements";
	private static final String SCORES = "scores";
	private static final String FORCE_FINISH = "forceFinish";

	private String playerId;
	private final Set<String> achievements = new HashSet<String>();
	private final Map<String, Long> scores = new HashMap<String, Long>();
	private final Map<String, Integer> games = new HashMap<String, Integer>();
	private final Map<String, Integer> forceFinishes = new HashMap<String, Integer>();

	protected SavedGame() {
	}

	/** Reads the JSON bytes of a snapshot. */
	protected SavedGame(byte[] savedBytes) {
		load(new String(savedBytes));
	}

	/** Reads the value that encode wrote under key; a missing value gives an empty game. */
	protected SavedGame(SharedPreferences preferences, String key) {
		String encoded = preferences.getString(key, null);
		if (encoded != null) {
			try {
				load(new String(Base64.decode(encoded, Base64.NO_WRAP)));
			} catch (IllegalArgumentException ex) {
				Log.e("GoogleAPI", "Cannot decode saved game", ex);
			}
		}
	}

	public static String encode(String json) {
		return Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
	}

	private void load(String json) {
		try {
			loadFromJson(new JSONObject(json));
		} catch (JSONException ex) {
			Log.e("GoogleAPI", "Cannot read saved game", ex);
		}
	}

	protected abstract SavedGame newInstance();

	/** The JSON name of the per-mode game counts. */
	protected abstract String getSaveName();

	/** The game count kept for mode when receivedValue is loaded over the current one. */
	protected int resolveValue(String key, int receivedValue) {
		Integer current = games.get(key);
		return current == null ? receivedValue : Math.max(current, receivedValue);
	}

	protected void saveToJson(JSONObject json) throws JSONException {
		json.put(PLAYER_ID, playerId);
		json.put(ACHIEVEMENTS, new JSONArray(achievements));
		json.put(SCORES, new JSONObject(scores));
		json.put(getSaveName(), new JSONObject(games));
		json.put(FORCE_FINISH, new JSONObject(forceFinishes));
	}

	/**
	 * Loads over the current state: achievements are added, and a mode takes the received count and
	 * points when resolveValue keeps the received count.
	 */
	protected void loadFromJson(JSONObject json) {
		if (playerId == null && !json.isNull(PLAYER_ID)) {
			playerId = json.optString(PLAYER_ID, null);
		}
		JSONArray unlocked = json.optJSONArray(ACHIEVEMENTS);
		if (unlocked != null) {
			for (int i = 0; i < unlocked.length(); i++) {
				achievements.add(unlocked.optString(i));
			}
		}
		JSONObject receivedGames = json.optJSONObject(getSaveName());
		JSONObject receivedScores = json.optJSONObject(SCORES);
		if (receivedGames != null) {
			for (Iterator<String> it = receivedGames.keys(); it.hasNext();) {
				String mode = it.next();
				int received = receivedGames.optInt(mode);
				if (resolveValue(mode, received) == received) {
					games.put(mode, received);
					scores.put(mode, receivedScores == null ? 0L : receivedScores.optLong(mode));
				}
			}
		}
		JSONObject receivedForced = json.optJSONObject(FORCE_FINISH);
		if (receivedForced != null) {
			for (Iterator<String> it = receivedForced.keys(); it.hasNext();) {
				String mode = it.next();
				forceFinishes.put(mode, Math.max(count(forceFinishes, mode), receivedForced.optInt(mode)));
			}
		}
	}

	/** This game with other's content loaded over it (see loadFromJson). */
	public SavedGame merge(SavedGame other) {
		SavedGame merged = copy();
		if (other != null) {
			try {
				merged.loadFromJson(new JSONObject(other.toString()));
			} catch (JSONException ex) {
				Log.e("GoogleAPI", "Cannot merge saved game", ex);
			}
		}
		return merged;
	}

	public SavedGame copy() {
		SavedGame copy = newInstance();
		copy.playerId = playerId;
		copy.achievements.addAll(achievements);
		copy.scores.putAll(scores);
		copy.games.putAll(games);
		copy.forceFinishes.putAll(forceFinishes);
		return copy;
	}

	/** Clears the achievements and every mode; the player id stays. */
	public void reset() {
		achievements.clear();
		scores.clear();
		games.clear();
		forceFinishes.clear();
	}

	/** Clears the mode's points; its game count stays. */
	public void reset(String mode) {
		scores.remove(mode);
	}

	protected void addScore(String mode, int score) {
		scores.put(mode, sum(scores, mode) + score);
		games.put(mode, count(games, mode) + 1);
	}

	public void recordForceFinish(String mode) {
		forceFinishes.put(mode, count(forceFinishes, mode) + 1);
	}

	protected long sumPoints(List<String> modes) {
		long total = 0;
		for (String mode : modes) {
			total += sum(scores, mode);
		}
		return total;
	}

	protected long countGames(List<String> modes) {
		long total = 0;
		for (String mode : modes) {
			total += count(games, mode);
		}
		return total;
	}

	public long getTotalPoints() {
		long total = 0;
		for (long points : scores.values()) {
			total += points;
		}
		return total;
	}

	public boolean isAchievementUnlocked(String achievementId) {
		return achievements.contains(achievementId);
	}

	public void setAchievementUnlocked(String achievementId, boolean unlocked) {
		if (unlocked) {
			achievements.add(achievementId);
		} else {
			achievements.remove(achievementId);
		}
	}

	public String getPlayerId() {
		return playerId;
	}

	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}

	private static long sum(Map<String, Long> map, String mode) {
		Long value = map.get(mode);
		return value == null ? 0L : value;
	}

	private static int count(Map<String, Integer> map, String mode) {
		Integer value = map.get(mode);
		return value == null ? 0 : value;
	}

	/** The JSON of this game. */
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			saveToJson(json);
		} catch (JSONException ex) {
			Log.e("GoogleAPI", "Cannot write saved game", ex);
		}
		return json.toString();
	}
}
