// Stand-in for Google Play services com.google.android.gms.common.api.internal.ListenerHolder: only its ListenerKey.
package com.google.android.gms.common.api.internal;

public final class ListenerHolder {
	private ListenerHolder() {
	}

	public static final class ListenerKey<L> {
		final L listener;
		final String type;

		ListenerKey(L listener, String type) {
			this.listener = listener;
			this.type = type;
		}
	}
}
