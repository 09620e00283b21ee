// Stand-in for Google Play Games com.google.android.gms.games.snapshot.SnapshotContents: the bytes of an opened saved game.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public final class SnapshotContents {
	private byte[] data;

	public SnapshotContents(byte[] data) {
		this.data = data.clone();
	}

	/** readFully */
	public synchronized byte[] d() throws IOException {
		return data.clone();
	}

	/** writeBytes */
	public synchronized boolean a(byte[] content) {
		data = content.clone();
		return true;
	}
}
