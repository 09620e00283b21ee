// Stand-in for Google Play Games com.google.android.gms.games.multiplayer.InvitationBuffer: always empty.
package com.google.android.gms.games.multiplayer;

import java.util.Collections;
import java.util.List;

public final class InvitationBuffer {
	private final List<Object> invitations = Collections.emptyList();

	public int getCount() {
		return invitations.size();
	}

	public Object get(int index) {
		return invitations.get(index);
	}

	public void release() {
	}
}
