// Stand-in for the Fabric SDK's Fabric instance type (letter name as h.java names it): hands kits their executor.
package io.fabric.sdk.android;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class c {
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public ExecutorService c() {
		return executor;
	}
}
