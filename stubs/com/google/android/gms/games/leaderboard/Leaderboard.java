// Stand-in for Google Play Games com.google.android.gms.games.leaderboard.Leaderboard (letter names as called).
package com.google.android.gms.games.leaderboard;

import android.net.Uri;

public interface Leaderboard {
	/** getLeaderboardId */
	String a();

	/** getIconImageUri */
	Uri c();

	/** getVariants */
	Iterable<LeaderboardVariant> e();
}
