// Stand-in for Google Play services com.google.android.gms.common.api.Status: a result status and its message.
package com.google.android.gms.common.api;

public final class Status {
	private final String message;

	public Status(String message) {
		this.message = message;
	}

	public String getStatusMessage() {
		return message;
	}
}
