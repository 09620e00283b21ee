/*
 * Asks a yes/no question that cannot be cancelled before statistics are imported. Yes hands the
 * remembered activity to PresidentStatsActivity.importStats, and either button closes the dialog.
 */
package com.mivorix.andr.stats.dialog;

import android.app.Activity;
import android.view.View;

import com.valtavik.library.view.ModalDialog;
import com.mivorix.andr.R;
import com.mivorix.andr.stats.PresidentStatsActivity;

import java.lang.ref.WeakReference;

public final class StatsImportDialog extends ModalDialog {
	/**
	 * Held weakly so the open dialog does not keep the activity from being collected; if the
	 * activity is gone when yes is pressed, nothing is imported.
	 */
	private WeakReference<Activity> activityRef;

	public StatsImportDialog(final Activity activity) {
		super(activity);
		activityRef = new WeakReference<Activity>(activity);
	}

	@Override
	public final void show() {
		setMessage(getContext().getText(R.string.stats_import_message));
		setCancelable(false);

		setPositiveButton(R.string.yes, null);
		setNegativeButton(R.string.no, null);
		super.show();
	}

	@Override
	protected final void onNegativeClick(View view) {
		cancel();
	}

	@Override
	protected final void onPositiveClick(View anchor) {
		Activity activity = activityRef.get();

		if (activity != null) {
			// The flag is true only when the dialog was opened from the stats screen, which then reloads.
			PresidentStatsActivity.importStats(activity, activity instanceof PresidentStatsActivity);
		}

		cancel();
	}
}
