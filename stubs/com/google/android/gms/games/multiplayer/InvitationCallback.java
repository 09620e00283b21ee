// Stand-in for Google Play Games com.google.android.gms.games.multiplayer.InvitationCallback (a type only).
package com.google.android.gms.games.multiplayer;

public abstract class InvitationCallback {
}
