// Stand-in for Google Drive API com.google.android.gms.drive.query.SearchableField (compile-level).
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.metadata.SearchableMetadataField;

/**
 * Only TITLE here; the library has more fields.
 */
public final class SearchableField {
	public static final SearchableMetadataField<String> TITLE = new SearchableMetadataField<>("title");

	private SearchableField() {
	}
}
