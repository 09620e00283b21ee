// Stand-in for the Fabric SDK's kit initialization task (letter name as h.java names it): records nothing, runs nothing.
package io.fabric.sdk.android;

import io.fabric.sdk.android.services.concurrency.i;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ExecutorService;

class g<Result> {
	g(h<Result> kit) {
	}

	void a(ExecutorService executor, Void... params) {
	}

	Collection<i> f() {
		return Collections.emptyList();
	}
}
