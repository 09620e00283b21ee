// Stand-in for Google Play Games com.google.android.gms.games.GamesClient: only the settings intent.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GamesClient {
	GamesClient() {
	}

	public Task<Intent> getSettingsIntent() {
		return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_SETTINGS"));
	}
}
