// Stand-in for Google Drive API internal field holder com.google.android.gms.internal.drive.zzhp: x names the MIME type field.
package com.google.android.gms.internal.drive;

public final class zzhp {
	public static final String x = "mimeType";

	private zzhp() {
	}
}
