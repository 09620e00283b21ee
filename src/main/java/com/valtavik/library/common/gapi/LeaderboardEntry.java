/*
 * Adapts the current player's score fields from a leaderboard variant, plus a Player, to the
 * LeaderboardScore interface. The constructor reads each value once and the getters return those
 * stored fields; the image URLs, the hi-res URI and freeze() return null, and only the icon URI is
 * read from the live Player.
 */
package com.valtavik.library.common.gapi;

import android.net.Uri;

import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;

/**
 * Holds values read from the given variant and player when it is built; rank is never assigned
 * here, so getRank() returns 0.
 */
public final class LeaderboardEntry implements LeaderboardScore {
	
	private String scoreTag;
	private long rawScore, timestamp, rank;
	private String displayRank, displayScore, holderName;
	private Player player;
	
	/**
	 * Both arguments are dereferenced here, so neither may be null, even though
	 * getScoreHolderIconImageUri still checks the stored player.
	 */
	public LeaderboardEntry(LeaderboardVariant variant, Player player) {
		rawScore = variant.getRawPlayerScore();
		displayRank = variant.getDisplayPlayerRank();
		displayScore = variant.getDisplayPlayerScore();
		timestamp = variant.d();
		holderName = player.getDisplayName();
		scoreTag = variant.getPlayerScoreTag();
		this.player = player;
	}

	@Override
	public long getRawScore() {
		return rawScore;
	}

	@Override
	public String getDisplayRank() {
		return displayRank;
	}

	@Override
	public String getDisplayScore() {
		return displayScore;
	}

	@Override
	public long getTimestampMillis() {
		return timestamp;
	}

	@Override
	public long getRank() {
		return rank;
	}

	@Override
	public String getScoreHolderDisplayName() {
		return holderName;
	}
	
	@Override
	public String getScoreHolderHiResImageUrl() {
		// Not used
		return null;
	}

	@Override
	public String getScoreHolderIconImageUrl() {
		// Not used
		return null;
	}

	@Override
	public Uri getScoreHolderIconImageUri() {
		// Unlike the other values, the icon URI is read from the Player on each call rather than
		// at construction.
		return player != null ? player.getIconImageUri() : null;
	}
	
	@Override
	public Uri getScoreHolderHiResImageUri() {
		return null;
	}
	
	@Override
	public Player getScoreHolder() {
		return player;
	}
	
	@Override
	public String getScoreTag() {
		return scoreTag;
	}

	@Override
	public LeaderboardScore freeze() {
		// Not used
		return null;
	}

}
