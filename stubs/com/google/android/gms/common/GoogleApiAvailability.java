// Stand-in for Google Play services com.google.android.gms.common.GoogleApiAvailability: services always available.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
	/** The Play services version code. */
	public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 12451000;

	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return INSTANCE;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
