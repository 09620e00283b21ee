package com.valtavik.library.common.gapi;

import android.net.Uri;

import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;

/**
 * Holds values read from the given variant and player when it is built; rank is never assigned
 * here, so e() returns 0.
 */
public final class LeaderboardEntry implements LeaderboardScore {
	
	private String scoreTag;
	private long rawScore, timestamp, rank;
	private String displayScore, formattedScore, holderName;
	private Player player;
	
	/**
	 * The player is dereferenced here, so it must be non-null.
	 */
	public LeaderboardEntry(LeaderboardVariant object, Player player) {
		rawScore = object.f();
		displayScore = object.g();
		formattedScore = object.e();
		timestamp = object.d();
		holderName = player.b();
		scoreTag = object.h();
		this.player = player;
	}

	@Override
	public long a() {
		return rawScore;
	}

	@Override
	public String b() {
		return displayScore;
	}

	@Override
	public String c() {
		return formattedScore;
	}

	@Override
	public long d() {
		return timestamp;
	}

	@Override
	public long e() {
		return rank;
	}

	@Override
	public String f() {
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
	public Uri g() {
		// Returns null when no player is held.
		return player != null ? player.f() : null;
	}
	
	@Override
	public Uri h() {
		return null;
	}
	
	@Override
	public Player i() {
		return player;
	}
	
	@Override
	public String j() {
		return scoreTag;
	}

	@Override
	public Object k() {
		// Not used
		return null;
	}

}
