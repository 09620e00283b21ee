// Stand-in for Google Play Games com.google.android.gms.games.Player (letter names as called).
package com.google.android.gms.games;

import android.net.Uri;

public interface Player {
	/** getPlayerId */
	String a();

	/** getDisplayName */
	String b();

	/** getIconImageUri */
	Uri f();
}
