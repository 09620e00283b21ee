/*
 * Saved game state that adds a per-mode best-score map to the base SavedGame data, keyed by mode
 * names such as CLASSIC. getModeName turns the game's win-type id into that key. recordScore keeps
 * the highest score and always adds the score to the base totals. The map is written to and read
 * from JSON under bestScores, beside the base fields, and static helpers map mode and total keys
 * to leaderboard ids.
 */
package com.mivorix.andr.social;

import android.content.SharedPreferences;
import android.util.Log;

import com.valtavik.library.common.ActionUtils;
import com.valtavik.library.common.gapi.SavedGame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Persisted per-mode best scores for the President game.
 */
public final class PresidentBestScores extends SavedGame {

    public PresidentBestScores() {
        super();
    }

    public PresidentBestScores(byte[] savedBytes) {
        super(savedBytes);
    }

    public PresidentBestScores(SharedPreferences prefs, String key) {
        super(prefs, key);
    }

    /**
     * The order here differs from getModeName for ids 1 and 2, where 1 is CARD_VALUES. The list is
     * only passed as the set of mode names to sumPoints and countGames, and is never indexed by
     * mode id.
     */
    public static final List<String> modeKeys;
    static {
        modeKeys = new ArrayList<String>(10);
        modeKeys.add(0, "CLASSIC");
        modeKeys.add(1, "NUM_CARDS");
        modeKeys.add(2, "CARD_VALUES");
        modeKeys.add(3, "POKER");
    }

    /**
     * Created lazily by whichever method needs it first, so it stays null until then.
     */
    private Map<String, Integer> mBestScores;

    @Override
    protected final SavedGame newInstance() {
        return new PresidentBestScores();
    }

    @Override
    public final SavedGame copy() {
        return duplicate();
    }

    @Override
    public final Object clone() {
        return duplicate();
    }

    /**
     * Clears the base state and the best scores, keeping the same map object.
     */
    @Override
    public final void reset() {
        super.reset();
        if (mBestScores != null) {
            mBestScores.clear();
        }
    }

    /**
     * Each mode's best score becomes an int field of the nested bestScores object; an empty map
     * writes an empty object.
     */
    @Override
    protected final void saveToJson(JSONObject json) throws JSONException {
        super.saveToJson(json);
        if (mBestScores == null) {
            mBestScores = new HashMap<String, Integer>();
        }
        JSONObject bestScoresJson = new JSONObject();
        for (String mode : mBestScores.keySet()) {
            bestScoresJson.put(mode, mBestScores.get(mode).intValue());
        }
        json.put("bestScores", bestScoresJson);
    }

    /**
     * Loaded entries are merged into the existing map without clearing it. A missing or malformed
     * bestScores entry is logged and ends the load, keeping any entries already read.
     */
    @Override
    protected final void loadFromJson(JSONObject json) {
        super.loadFromJson(json);
        try {
            if (mBestScores == null) {
                mBestScores = new HashMap<String, Integer>();
            }
            JSONObject bestScoresJson = json.getJSONObject("bestScores");
            Iterator<String> i = bestScoresJson.keys();
            String mode;
            while (i.hasNext()) {
                mode = i.next();
                mBestScores.put(mode, bestScoresJson.getInt(mode));
            }
        } catch (JSONException e) {
            Log.e("PresidentSaveScore", ">>>> [SILENT] Cannot load best scores", e);
            ActionUtils.logError(e);
            return;
        }
    }

    /**
     * Copies the base state through super.copy, then copies each best-score entry into the new
     * object.
     */
    private PresidentBestScores duplicate() {
        PresidentBestScores copy = (PresidentBestScores) super.copy();

        if (mBestScores == null) {
            mBestScores = new HashMap<String, Integer>();
        }
        for (String mode : mBestScores.keySet()) {
            copy.setBestScore(mode, getBestScore(mode));
        }
        return copy;
    }

    @Override
    public final long getTotalPoints() {
        return super.sumPoints(modeKeys);
    }

    public final long getTotalGames() {
        return super.countGames(modeKeys);
    }

    /**
     * A mode with no entry makes the unboxing of null throw, which is caught and returned as 0.
     * For example, a first CLASSIC score of 12 compares against 0 and is stored.
     */
    private int getBestScore(String mode) {
        try {
            if (mBestScores == null) {
                mBestScores = new HashMap<String, Integer>();
            }
            return mBestScores.get(mode);
        } catch (Exception e) {
            return 0;
        }
    }

    private void setBestScore(String mode, int score) {
        if (mBestScores == null) {
            mBestScores = new HashMap<String, Integer>();
        }
        mBestScores.put(mode, score);
    }

    /**
     * Only a strictly higher score replaces the best, while addScore runs for every score, so the
     * base totals grow even when the best stays the same.
     */
    public final void recordScore(int modeId, int score) {
        String mode = getModeName(modeId);
        if (score > getBestScore(mode)) {
            setBestScore(mode, score);
        }
        addScore(mode, score);
    }

    public final void resetMode(int modeId) {
        reset(getModeName(modeId));
    }

    @Override
    protected final String getSaveName() {
        return "NumGamesTA";
    }

    /**
     * Values received for any key are kept unchanged.
     */
    @Override
    protected final int resolveValue(String key, int receivedValue) {
        return receivedValue;
    }

    /**
     * Maps a mode or total key to its leaderboard id; any other key, including null, gives null.
     */
    public static String getLeaderboardId(String key) {
        if ("NUM_GAMES".equals(key)) {
            return "YOUR_LEADERBOARD_ID_NUM_GAMES";
        }
        else if ("CLASSIC".equals(key)) {
            return "YOUR_LEADERBOARD_ID_CLASSIC";
        }
        else if ("NUM_CARDS".equals(key)) {
            return "YOUR_LEADERBOARD_ID_NUM_CARDS";
        }
        else if ("CARD_VALUES".equals(key)) {
            return "YOUR_LEADERBOARD_ID_CARD_VALUES";
        }
        else if ("SUM_SCORE".equals(key)) {
            return "YOUR_LEADERBOARD_ID_SUM_SCORE";
        }
        else if ("POKER".equals(key)) {
            return "YOUR_LEADERBOARD_ID_POKER";
        }
        return null;
    }

    /**
     * Ids 0 to 3 are the game's win types; any other id gives null.
     */
    public static String getModeName(int modeId) {
        switch (modeId) {
            case 0:
                return "CLASSIC";
            case 1:
                return "CARD_VALUES";
            case 2:
                return "NUM_CARDS";
            case 3:
                return "POKER";
            default:
                return null;
        }
    }
}
