// Stand-in for Google Drive API com.google.android.gms.drive.MetadataChangeSet: the changed fields (compile-level).
package com.google.android.gms.drive;

import com.google.android.gms.drive.metadata.CustomPropertyKey;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class MetadataChangeSet {
	final Map<Object, Object> values;

	MetadataChangeSet(Map<Object, Object> values) {
		this.values = values;
	}

	public static final class Builder {
		private final Map<Object, Object> values = new HashMap<>();

		public Builder setLastViewedByMeDate(Date date) {
			values.put("lastViewedByMeDate", date);
			return this;
		}

		public Builder setMimeType(String mimeType) {
			values.put("mimeType", mimeType);
			return this;
		}

		public Builder setTitle(String title) {
			values.put("title", title);
			return this;
		}

		public Builder setDescription(String description) {
			values.put("description", description);
			return this;
		}

		public Builder setCustomProperty(CustomPropertyKey key, String value) {
			values.put(key, value);
			return this;
		}

		public MetadataChangeSet build() {
			return new MetadataChangeSet(new HashMap<>(values));
		}
	}
}
