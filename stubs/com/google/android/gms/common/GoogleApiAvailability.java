// Stand-in for Google Play services com.google.android.gms.common.GoogleApiAvailability (letter names as called): services always available.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
	/** The Play services version code. */
	public static final int a = 12451000;

	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

	public static GoogleApiAvailability a() {
		return INSTANCE;
	}

	/** isGooglePlayServicesAvailable */
	public int a(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
