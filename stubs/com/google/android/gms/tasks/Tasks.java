// Stand-in for Google Play services com.google.android.gms.tasks.Tasks: completed Tasks.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Tasks {
	private Tasks() {
	}

	public static <T> Task<T> forResult(T result) {
		Task<T> task = new Task<>();
		task.complete(result, null);
		return task;
	}

	public static <T> Task<T> forException(Exception exception) {
		Task<T> task = new Task<>();
		task.complete(null, exception);
		return task;
	}

	public static Task<Void> whenAll(Collection<? extends Task<?>> tasks) {
		final List<Task<?>> all = new ArrayList<Task<?>>(tasks);
		final Task<Void> done = new Task<>();
		final int[] left = { all.size() };
		if (all.isEmpty()) {
			done.complete(null, null);
		}
		for (Task<?> t : all) {
			t.whenComplete(new Runnable() {
				@Override
				public void run() {
					synchronized (left) {
						if (--left[0] > 0) {
							return;
						}
					}
					for (Task<?> each : all) {
						if (each.getException() != null) {
							// This stub fails the combined Task with the first failed task's own
							// exception, whereas Play services wraps a failure in an
							// ExecutionException.
							done.complete(null, each.getException());
							return;
						}
					}
					done.complete(null, null);
				}
			});
		}
		return done;
	}
}
