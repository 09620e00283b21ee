// Stand-in for Google Drive API com.google.android.gms.drive.query.Filters (compile-level).
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.metadata.SearchableMetadataField;

public final class Filters {
	private Filters() {
	}

	public static <T> Filter eq(SearchableMetadataField<T> field, T value) {
		return new Filter(field, value);
	}
}
