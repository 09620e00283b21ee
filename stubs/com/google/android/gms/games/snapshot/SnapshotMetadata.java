// Stand-in for Google Play Games com.google.android.gms.games.snapshot.SnapshotMetadata.
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadata {
	private final long lastModified;

	public SnapshotMetadata(long lastModified) {
		this.lastModified = lastModified;
	}

	public long getLastModifiedTimestamp() {
		return lastModified;
	}
}
