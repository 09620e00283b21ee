/*
 * Opens the game's store page, whose address comes from GameStorage.getStoreUrl, in whichever app
 * handles a view intent. The new-task flag lets that view start as its own task.
 */
package com.mivorix.andr.prefs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.mivorix.andr.async.GameStorage;

final class NoteGameClickListener implements
		Preference.OnPreferenceClickListener {
	final Activity activity;

	NoteGameClickListener(Activity activity) {
		this.activity = activity;
	}

	public boolean onPreferenceClick(Preference preference) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(GameStorage.getStoreUrl(activity)));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		return true;
	}
}
