// Stand-in for Google Play Games com.google.android.gms.games.PlayersClient: the one local player, once signed in.
package com.google.android.gms.games;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class PlayersClient {
	/** The local player; its id is the signed-in account's id. */
	static final Player LOCAL = new Player() {
		@Override
		public String getPlayerId() {
			return "localPlayer";
		}

		@Override
		public String getDisplayName() {
			return "Player";
		}

		@Override
		public Uri getIconImageUri() {
			return null;
		}
	};

	private final Context context;

	PlayersClient(Context context) {
		this.context = context;
	}

	public Task<Player> getCurrentPlayer() {
		return GoogleSignIn.getLastSignedInAccount(context) != null ? Tasks.forResult(LOCAL) : Tasks.<Player>forException(new IllegalStateException("Not signed in"));
	}
}
