/*
 * Asks, in a yes/no dialog that cannot be cancelled and uses the secondary theme, whether all
 * statistics should be cleared. Yes clears the stats database, shows a toast for success or
 * failure, and refreshes the stats screen when that screen is the host.
 */
package com.mivorix.andr.stats.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.valtavik.library.view.ModalDialog;
import com.valtavik.library.view.ViewUtils;
import com.mivorix.andr.R;
import com.mivorix.andr.stats.PresidentStatsActivity;
import com.mivorix.andr.stats.PresidentStatsDb;

import java.lang.ref.WeakReference;

public final class StatsResetDialog extends ModalDialog {
	/**
	 * Weak so the dialog does not keep the activity alive; when the activity has been collected,
	 * yes only closes the dialog.
	 */
	private WeakReference<Activity> activityRef;

	public StatsResetDialog(final Activity activity) {
		super(activity, ViewUtils.getSecondaryThemeId());
		activityRef = new WeakReference<Activity>(activity);
	}

	@Override
	public final void show() {
		setMessage(getContext().getText(R.string.stats_validate_reset));
		setCancelable(false);

		setPositiveButton(R.string.yes, null);
		setNegativeButton(R.string.no, null);
		super.show();
	}

	@Override
	protected final void onPositiveClick(View anchor) {
		Activity activity = activityRef.get();

		if (activity != null) {
			PresidentStatsDb presidentStatsDb = new PresidentStatsDb(activity);
			presidentStatsDb.open();
			// The database is opened before clearAll is called. The returned flag alone decides
			// which toast appears, and the stats screen redraws only on success.
			boolean retValue = presidentStatsDb.clearAll();

			if (retValue) {
				Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.stats_reset_ok), Toast.LENGTH_SHORT).show();

				if (activity instanceof PresidentStatsActivity) {
					((PresidentStatsActivity) activity).refreshStats();
				}
			} else {
				Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.stats_reset_error), Toast.LENGTH_SHORT).show();
			}
		}

		cancel();
	}

	@Override
	protected final void onNegativeClick(View view) {
		cancel();
	}
}
