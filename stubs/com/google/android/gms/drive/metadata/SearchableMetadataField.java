// Stand-in for Google Drive API com.google.android.gms.drive.metadata.SearchableMetadataField (compile-level).
package com.google.android.gms.drive.metadata;

public final class SearchableMetadataField<T> {
	private final String name;

	public SearchableMetadataField(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
