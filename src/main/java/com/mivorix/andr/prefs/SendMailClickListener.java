/*
 * Collects debug info from FeedbackUtils into a builder with a starting capacity of 1000 and
 * passes that text to ActionUtils.shareText. The click always counts as handled.
 */
package com.mivorix.andr.prefs;

import android.app.Activity;
import android.preference.Preference;

import com.valtavik.library.common.ActionUtils;
import com.mivorix.andr.async.FeedbackUtils;

final class SendMailClickListener implements
		Preference.OnPreferenceClickListener {
	final Activity activity;

	SendMailClickListener(Activity activity) {
		this.activity = activity;
	}

	public boolean onPreferenceClick(Preference preference) {

		StringBuilder addInfo = new StringBuilder(1000);
		FeedbackUtils.appendDebugInfo(activity, addInfo);
		ActionUtils.shareText(activity, addInfo);
		return true;
	}
}
