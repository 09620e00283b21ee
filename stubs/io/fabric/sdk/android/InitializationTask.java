// Stand-in for the Fabric SDK's kit initialization task InitializationTask: records nothing, runs nothing.
package io.fabric.sdk.android;

import io.fabric.sdk.android.services.concurrency.Task;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ExecutorService;

class InitializationTask<Result> {
	InitializationTask(Kit<Result> kit) {
	}

	void executeOnExecutor(ExecutorService executor, Void... params) {
	}

	Collection<Task> getDependencies() {
		return Collections.emptyList();
	}
}
