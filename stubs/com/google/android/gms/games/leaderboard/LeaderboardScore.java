// Stand-in for Google Play Games com.google.android.gms.games.leaderboard.LeaderboardScore: one score row (LeaderboardEntry implements it too).
package com.google.android.gms.games.leaderboard;

import android.net.Uri;

import com.google.android.gms.games.Player;

public interface LeaderboardScore {
	long getRawScore();

	String getDisplayRank();

	String getDisplayScore();

	long getTimestampMillis();

	long getRank();

	String getScoreHolderDisplayName();

	String getScoreHolderHiResImageUrl();

	String getScoreHolderIconImageUrl();

	Uri getScoreHolderIconImageUri();

	Uri getScoreHolderHiResImageUri();

	Player getScoreHolder();

	String getScoreTag();

	LeaderboardScore freeze();
}
