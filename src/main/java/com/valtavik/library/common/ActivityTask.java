package com.valtavik.library.common;

import android.app.Activity;

import com.valtavik.library.view.ViewUtils;

import java.lang.ref.WeakReference;

/**
 * Runnable working on a weakly held activity: it does nothing once the activity is gone.
 */
public abstract class ActivityTask<T extends Activity> implements Runnable {

	private final WeakReference<T> activityRef;

	public ActivityTask(T activity) {
		activityRef = new WeakReference<T>(activity);
	}

	@Override
	public final void run() {
		final T activity = activityRef.get();
		// A finishing or destroyed activity is skipped unless the task asks to run anyway.
		if (activity == null || (!shouldRun() && (activity.isFinishing() || CompatUtils.isActivityFinished(activity)))) {
			return;
		}
		if (requiresUiThread() && !ViewUtils.isOnUiThread()) {
			activity.runOnUiThread(this);
			return;
		}
		runTask(activity);
	}

	/** The work, run with the activity still alive. */
	protected abstract void runTask(T activity);

	/** True to run even while the activity is finishing or destroyed. */
	protected boolean shouldRun() {
		return false;
	}

	/** True to run the work on the UI thread whatever thread calls run(). */
	protected boolean requiresUiThread() {
		return false;
	}
}
