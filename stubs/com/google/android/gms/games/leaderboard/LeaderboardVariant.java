// Stand-in for Google Play Games com.google.android.gms.games.leaderboard.LeaderboardVariant: the player's own score in one collection; d() keeps the letter name it is called by, having no public counterpart.
package com.google.android.gms.games.leaderboard;

public interface LeaderboardVariant {
	/** 0 public, 1 social */
	int getCollection();

	/** the player's score timestamp, -1 without a score */
	long d();

	String getDisplayPlayerScore();

	long getRawPlayerScore();

	String getDisplayPlayerRank();

	String getPlayerScoreTag();

	/** -1 without a score */
	long getPlayerRank();
}
