// Stand-in for Google Play Games com.google.android.gms.games.leaderboard.Leaderboard.
package com.google.android.gms.games.leaderboard;

import android.net.Uri;

public interface Leaderboard {
	String getLeaderboardId();

	Uri getIconImageUri();

	Iterable<LeaderboardVariant> getVariants();
}
