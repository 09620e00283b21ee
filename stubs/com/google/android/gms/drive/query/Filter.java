// Stand-in for Google Drive API com.google.android.gms.drive.query.Filter (compile-level): field equals value.
package com.google.android.gms.drive.query;

public final class Filter {
	final Object field;
	final Object value;

	Filter(Object field, Object value) {
		this.field = field;
		this.value = value;
	}
}
