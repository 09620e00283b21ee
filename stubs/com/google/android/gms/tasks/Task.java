// Stand-in for Google Play services com.google.android.gms.tasks.Task: holds a result or an exception; listeners and continuations run at once when complete.
package com.google.android.gms.tasks;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Listeners and continuations run on the completing thread, or at once on the caller's thread if
 * already complete; Play services posts listeners given no executor to the main thread.
 */
public class Task<TResult> {
	private boolean complete;
	private TResult result;
	private Exception exception;
	private List<Runnable> pending = new ArrayList<>();

	final void complete(TResult value, Exception error) {
		List<Runnable> toRun;
		synchronized (this) {
			if (complete) {
				throw new IllegalStateException("Task is already complete");
			}
			result = value;
			exception = error;
			complete = true;
			toRun = pending;
			pending = null;
		}
		for (Runnable r : toRun) {
			r.run();
		}
	}

	final void whenComplete(Runnable r) {
		synchronized (this) {
			if (!complete) {
				pending.add(r);
				return;
			}
		}
		r.run();
	}

	public synchronized boolean isSuccessful() {
		return complete && exception == null;
	}

	public synchronized TResult getResult() {
		if (!complete) {
			throw new IllegalStateException("Task is not yet complete");
		}
		if (exception != null) {
			throw new RuntimeException(exception);
		}
		return result;
	}

	public synchronized Exception getException() {
		return exception;
	}

	public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
		whenComplete(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(Task.this);
			}
		});
		return this;
	}

	/**
	 * The activity is ignored, so the listener stays registered after the activity stops, where
	 * Play services would remove it.
	 */
	public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
		return addOnCompleteListener(listener);
	}

	public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
		whenComplete(new Runnable() {
			@Override
			public void run() {
				if (isSuccessful()) {
					listener.onSuccess(result);
				}
			}
		});
		return this;
	}

	public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
		whenComplete(new Runnable() {
			@Override
			public void run() {
				if (exception != null) {
					listener.onFailure(exception);
				}
			}
		});
		return this;
	}

	public Task<TResult> addOnFailureListener(final Executor executor, final OnFailureListener listener) {
		return addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(final Exception ex) {
				executor.execute(new Runnable() {
					@Override
					public void run() {
						listener.onFailure(ex);
					}
				});
			}
		});
	}

	public <R> Task<R> continueWithTask(final Continuation<TResult, Task<R>> continuation) {
		final Task<R> next = new Task<>();
		whenComplete(new Runnable() {
			@Override
			public void run() {
				final Task<R> inner;
				try {
					inner = continuation.then(Task.this);
				} catch (Exception ex) {
					next.complete(null, ex);
					return;
				}
				if (inner == null) {
					next.complete(null, new NullPointerException("Continuation returned null"));
					return;
				}
				inner.whenComplete(new Runnable() {
					@Override
					public void run() {
						next.complete(inner.result, inner.exception);
					}
				});
			}
		});
		return next;
	}
}
