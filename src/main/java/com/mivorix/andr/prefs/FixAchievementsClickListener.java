/*
 * Asks for confirmation in a yes/no dialog that cannot be dismissed before it resets the best
 * scores kept by the application's achievements object. The reset runs only from the Yes button,
 * through ConfirmClickListener, which then closes the dialog. No just cancels it.
 */
package com.mivorix.andr.prefs;

import android.preference.Preference;
import android.widget.Toast;

import com.valtavik.library.common.AbstractPreferenceActivity;
import com.valtavik.library.view.ModalDialog;
import com.valtavik.library.view.ViewUtils;
import com.mivorix.andr.AbstractPresidentApplication;
import com.mivorix.andr.R;

// CHECKSTYLE:OFF
final class FixAchievementsClickListener implements
		Preference.OnPreferenceClickListener {
	final AbstractPreferenceActivity activity;

	FixAchievementsClickListener(AbstractPreferenceActivity activity) {
		this.activity = activity;
	}

	public boolean onPreferenceClick(Preference preference) {
		// Runs only after confirmation. A toast reports success, or failure when the application
		// has no achievements object yet.
		Runnable action = new Runnable() {
			public void run() {
				if (((AbstractPresidentApplication) activity.getApplicationContext()).getAchievements() != null) {
					((AbstractPresidentApplication) activity.getApplicationContext()).getAchievements()
							.getBestScores().reset();
					Toast.makeText(activity,
							R.string.pref_achievements_fixed,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity,
							R.string.pref_cannot_fix_achievements,
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		final ModalDialog dialog = new ModalDialog(activity, 
				ViewUtils.getSecondaryThemeId());

		dialog.setMessage(R.string.pref_ask_clear_achievements);
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.yes, new ConfirmClickListener(action,
				dialog));
		dialog.setNegativeButton(R.string.no, new CancelClickListener(dialog));

		dialog.show();

		// False tells the preference framework the click was not handled, so the framework's
		// default click behaviour still runs.
		return false;
	}
}
// CHECKSTYLE:ON
