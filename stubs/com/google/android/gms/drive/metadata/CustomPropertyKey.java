// Stand-in for Google Drive API com.google.android.gms.drive.metadata.CustomPropertyKey (compile-level).
package com.google.android.gms.drive.metadata;

public final class CustomPropertyKey {
	public static final int PRIVATE = 1;

	final String key;
	final int visibility;

	public CustomPropertyKey(String key, int visibility) {
		this.key = key;
		this.visibility = visibility;
	}
}
