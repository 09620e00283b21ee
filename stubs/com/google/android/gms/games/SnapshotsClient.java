// Stand-in for Google Play Games com.google.android.gms.games.SnapshotsClient: saved games kept in memory; committing a copy opened before another commit leaves a conflict for the next open.
package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Unlike Play Games, which stores saved games on Google's servers and reports a conflict when
 * device and server copies differ, conflicts here come only from version counts: each open records
 * the stored version, and committing a copy whose version is no longer current parks a Conflict
 * that the next open returns.
 */
public final class SnapshotsClient {
	/** Committed saved games by name. */
	private static final Map<String, Stored> SAVED = new HashMap<>();
	/** Unresolved conflicts by name. */
	private static final Map<String, Conflict> CONFLICTS = new HashMap<>();
	/** Open snapshots: name and the version they were opened at. */
	private static final Map<Snapshot, Opened> OPEN = new IdentityHashMap<>();
	private static long lastModified;
	private static int conflictCount;

	SnapshotsClient() {
	}

	static synchronized void reset() {
		SAVED.clear();
		CONFLICTS.clear();
		OPEN.clear();
	}

	/** A missing saved game is created empty (the app always asks for that). */
	public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound) {
		synchronized (SnapshotsClient.class) {
			Conflict conflict = CONFLICTS.get(name);
			if (conflict != null) {
				return Tasks.forResult(new DataOrConflict<Snapshot>(null, new SnapshotConflict(
						open(name, conflict.server, true), open(name, conflict.conflicting, true), conflict.id)));
			}
			Stored stored = SAVED.get(name);
			return Tasks.forResult(new DataOrConflict<Snapshot>(open(name, stored != null ? stored : new Stored(new byte[0], 0, 0), false), null));
		}
	}

	/** The given snapshot's contents become the saved game, which is opened again. */
	public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
		synchronized (SnapshotsClient.class) {
			Opened opened = OPEN.get(snapshot);
			Conflict conflict = opened != null ? CONFLICTS.get(opened.name) : null;
			if (conflict == null || !conflict.id.equals(conflictId)) {
				return Tasks.forException(new IllegalStateException("No such conflict: " + conflictId));
			}
			Stored resolved;
			try {
				resolved = store(opened.name, snapshot.getSnapshotContents().readFully(), SAVED.get(opened.name).version);
			} catch (IOException ex) {
				return Tasks.forException(ex);
			}
			CONFLICTS.remove(opened.name);
			OPEN.values().removeIf(o -> o.name.equals(conflict.name) && o.version < 0);
			// The result is never a further conflict, which Play Games can return when another
			// write landed in the meantime.
			return Tasks.forResult(new DataOrConflict<Snapshot>(open(opened.name, resolved, false), null));
		}
	}

	/**
	 * The SnapshotMetadataChange is ignored, so a description never reaches the metadata, which
	 * Play Games would update.
	 */
	public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
		synchronized (SnapshotsClient.class) {
			Opened opened = OPEN.remove(snapshot);
			if (opened == null || opened.version < 0) {
				return Tasks.forException(new IllegalStateException("Snapshot is not open"));
			}
			Stored current = SAVED.get(opened.name);
			int currentVersion = current != null ? current.version : 0;
			byte[] data;
			try {
				data = snapshot.getSnapshotContents().readFully();
			} catch (IOException ex) {
				return Tasks.forException(ex);
			}
			Stored next;
			if (opened.version == currentVersion) {
				next = store(opened.name, data, currentVersion);
			} else {
				next = new Stored(data, modified(), currentVersion);
				CONFLICTS.put(opened.name, new Conflict(opened.name + "/" + (++conflictCount), opened.name, current, next));
			}
			return Tasks.forResult(new SnapshotMetadata(next.modified));
		}
	}

	public Task<Void> discardAndClose(Snapshot snapshot) {
		synchronized (SnapshotsClient.class) {
			OPEN.remove(snapshot);
		}
		return Tasks.forResult(null);
	}

	private static Stored store(String name, byte[] data, int currentVersion) {
		Stored next = new Stored(data, modified(), currentVersion + 1);
		SAVED.put(name, next);
		return next;
	}

	private static long modified() {
		lastModified = Math.max(System.currentTimeMillis(), lastModified + 1);
		return lastModified;
	}

	/** Snapshots handed out in a conflict (version -1) can only be resolved, not committed. */
	private static Snapshot open(String name, Stored stored, boolean inConflict) {
		Snapshot snapshot = new Snapshot(new SnapshotMetadata(stored.modified), new SnapshotContents(stored.data));
		OPEN.put(snapshot, new Opened(name, inConflict ? -1 : stored.version));
		return snapshot;
	}

	private static final class Stored {
		final byte[] data;
		final long modified;
		final int version;

		Stored(byte[] data, long modified, int version) {
			this.data = data;
			this.modified = modified;
			this.version = version;
		}
	}

	private static final class Opened {
		final String name;
		final int version;

		Opened(String name, int version) {
			this.name = name;
			this.version = version;
		}
	}

	private static final class Conflict {
		final String id;
		final String name;
		final Stored server;
		final Stored conflicting;

		Conflict(String id, String name, Stored server, Stored conflicting) {
			this.id = id;
			this.name = name;
			this.server = server;
			this.conflicting = conflicting;
		}
	}

	public static final class DataOrConflict<T> {
		private final T data;
		private final SnapshotConflict conflict;

		DataOrConflict(T data, SnapshotConflict conflict) {
			this.data = data;
			this.conflict = conflict;
		}

		public boolean isConflict() {
			return conflict != null;
		}

		public T getData() {
			return data;
		}

		public SnapshotConflict getConflict() {
			return conflict;
		}
	}

	public static final class SnapshotConflict {
		private final Snapshot snapshot;
		private final Snapshot conflictingSnapshot;
		private final String conflictId;

		SnapshotConflict(Snapshot snapshot, Snapshot conflictingSnapshot, String conflictId) {
			this.snapshot = snapshot;
			this.conflictingSnapshot = conflictingSnapshot;
			this.conflictId = conflictId;
		}

		public Snapshot getSnapshot() {
			return snapshot;
		}

		public Snapshot getConflictingSnapshot() {
			return conflictingSnapshot;
		}

		public String getConflictId() {
			return conflictId;
		}
	}
}
