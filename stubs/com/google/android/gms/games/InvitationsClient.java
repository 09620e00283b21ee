// Stand-in for Google Play Games com.google.android.gms.games.InvitationsClient: no multiplayer here, so never any invitation.
package com.google.android.gms.games;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class InvitationsClient {
	InvitationsClient() {
	}

	public Task<Void> registerInvitationCallback(InvitationCallback callback) {
		return Tasks.forResult(null);
	}

	/** From GoogleApi: what unregisterInvitationCallback calls with the callback's listener key. */
	public Task<Boolean> doUnregisterEventListener(ListenerHolder.ListenerKey<?> key) {
		return Tasks.forResult(Boolean.TRUE);
	}

	public Task<AnnotatedData<InvitationBuffer>> loadInvitations() {
		return Tasks.forResult(new AnnotatedData<InvitationBuffer>(new InvitationBuffer()));
	}
}
