// Stand-in for Google Play services com.google.android.gms.tasks.TaskCompletionSource: setResult completes its Task at once.
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {
	private final Task<TResult> task = new Task<>();

	public void setResult(TResult result) {
		task.complete(result, null);
	}

	public Task<TResult> getTask() {
		return task;
	}
}
