/*
 * Builds a debug report and hands it to an email chooser, or shows a toast when the application
 * has no achievements object. The body holds the three social disable flags, the best-scores text
 * and the general debug info from FeedbackUtils, with sections separated by separator lines.
 */
package com.mivorix.andr.prefs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.valtavik.library.common.AbstractPreferenceActivity;
import com.mivorix.andr.AbstractPresidentApplication;
import com.mivorix.andr.R;
import com.mivorix.andr.async.FeedbackUtils;

// CHECKSTYLE:OFF
final class SendDebugMailClickListener implements
		Preference.OnPreferenceClickListener {
	final AbstractPreferenceActivity activity;

	SendDebugMailClickListener(AbstractPreferenceActivity activity) {
		this.activity = activity;
	}

	public boolean onPreferenceClick(Preference preference) {
		// The application context is cast to AbstractPresidentApplication without a check, so this
		// listener relies on running inside that application class.
		if (((AbstractPresidentApplication) activity.getApplicationContext()).getAchievements() != null) {
			String data = ((AbstractPresidentApplication) activity.getApplicationContext()).getAchievements()
					.getBestScores().toString();

			data = data.replace("CARD_VALUES", "CARD_VALUES");
			data = data.replace("CLASSIC", "CLASSIC");
			data = data.replace("POKER", "POKER");
			data = data.replace("NUM_CARDS", "NUM_CARDS");
			data = data.replace("NUM_GAMES", "NUM_GAMES");
			data = data.replace("SUM_SCORE", "SUM_SCORE");

			Intent email = new Intent(Intent.ACTION_SEND);
			email.setType("plain/text");
			email.putExtra(Intent.EXTRA_SUBJECT,
					"President Andr DEBUG DATA");

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
			// A capacity of 2000 is only the starting size, and the builder grows if the report is
			// longer.
			StringBuilder builder = new StringBuilder(2000);

			builder.append("\n--\n\n");
			builder.append("Disable Leaderboard : ").append(
					prefs.getBoolean("disableLeaderboard", false))
					.append("\n");
			builder.append("Disable Achievements : ").append(
					prefs.getBoolean("disableAchievement", false)).append(
					"\n");
			builder.append("Disable Challenge announces : ").append(
					prefs.getBoolean("disableQuestAnnounce", false)).append(
					"\n");
			builder.append(data).append("\n--\n\n");

			FeedbackUtils.appendDebugInfo(activity, builder);
			email.putExtra(Intent.EXTRA_EMAIL,
					new String[] { "support@studio.example" });

			// The builder is passed as a CharSequence extra, so the body is whatever the builder
			// holds at this point.
			email.putExtra(Intent.EXTRA_TEXT, (CharSequence) builder);
			email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(Intent.createChooser(email,
					activity.getString(R.string.pref_debug_send_mail)));
		} else {
			Toast.makeText(activity,
					R.string.pref_cannot_fix_achievements,
					Toast.LENGTH_SHORT).show();
		}
		// Returns false in both branches, leaving the click unhandled for the framework.
		return false;
	}
}
// CHECKSTYLE:ON
