/*
 * Asks for confirmation before importing saved preferences from external storage. Yes calls
 * importPreferences with restart on, which reloads the settings screen on success, and No cancels
 * the dialog.
 */
package com.mivorix.andr.prefs;

import android.app.Activity;
import android.preference.Preference;
import android.view.View;

import com.valtavik.library.view.ModalDialog;
import com.mivorix.andr.R;

final class ImportPrefsClickListener implements
		Preference.OnPreferenceClickListener {
	final Activity activity;

	ImportPrefsClickListener(Activity activity) {
		this.activity = activity;
	}

	public boolean onPreferenceClick(Preference preference) {
		final ModalDialog dialog = new ModalDialog(activity);
		
		dialog.setMessage(activity.getText(R.string.pref_import_prefs_message));
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.yes,
				new View.OnClickListener() {
					public void onClick(View v) {
						// The dialog is not cancelled here. On success the restart finishes the
						// activity, and on failure importPreferences only shows an error toast.
						PresOptionsUtils.importPreferences(activity, true);
					}
				});
		dialog.setNegativeButton(R.string.no,
		new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		dialog.show();
		return true;
	}
}
