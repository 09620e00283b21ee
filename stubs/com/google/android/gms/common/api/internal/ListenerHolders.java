// Stand-in for Google Play services com.google.android.gms.common.api.internal.ListenerHolders.
package com.google.android.gms.common.api.internal;

public final class ListenerHolders {
	private ListenerHolders() {
	}

	/**
	 * Unlike Play services, which rejects a null listener or empty type, this stub checks neither.
	 */
	public static <L> ListenerHolder.ListenerKey<L> createListenerKey(L listener, String listenerType) {
		return new ListenerHolder.ListenerKey<L>(listener, listenerType);
	}
}
