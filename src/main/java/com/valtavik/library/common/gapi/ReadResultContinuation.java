package com.valtavik.library.common.gapi;

import com.valtavik.library.common.gdrive.GdriveException;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * After the read contents are discarded: fails with the read's error code, if any.
 */
final class ReadResultContinuation implements Continuation<Void, Task<Void>> {
	final GDriveAdapter adapter;
	final int errorCode;

	ReadResultContinuation(GDriveAdapter adapter, int errorCode) {
		this.adapter = adapter;
		this.errorCode = errorCode;
	}

	@Override
	public Task<Void> then(Task<Void> task) {
		if (errorCode != 0) {
			return Tasks.forException(new GdriveException(errorCode));
		}
		return task;
	}
}
