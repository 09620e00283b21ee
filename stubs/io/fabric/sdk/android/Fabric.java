// Stand-in for the Fabric SDK entry point: no crash reporting service here, starting kits records nothing; a Fabric instance hands kits its executor.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Fabric {
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	private Fabric() {
	}

	public static void with(Context context, Object... kits) {
	}

	public ExecutorService getExecutorService() {
		return executor;
	}
}
