// Stand-in for Google Play Games com.google.android.gms.games.EventsClient: nothing in the app reads events back, so an increment is dropped.
package com.google.android.gms.games;

public final class EventsClient {

	EventsClient() {
	}

	public void increment(String eventId, int incrementAmount) {
	}
}
