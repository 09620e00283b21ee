/*
 * Manages a Play Games session for a game: it signs in through a SignInClient, keeps a SavedGame
 * in memory, mirrors it in the private GApiUtils preferences and in a cloud snapshot, and sends
 * achievements, events and leaderboard scores. The constructor signs in if the user opted in and
 * schedules LoadSavedGameTask to build a local saved game. onSignInSucceeded then starts
 * SignInSuccessThread, which opens and merges the snapshot, copies achievements unlocked on the
 * server and replays a pending action. saveState writes the preferences and commits the snapshot,
 * and stopGameServices hands sign-out to SignOutThread, which saves once more before clearing the
 * client. Subclasses supply saved-game parsing and creation, the leaderboard prefix and handling
 * of custom pending actions.
 */
package com.valtavik.library.common.gapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.valtavik.library.common.AbstractGameActivity;
import com.valtavik.library.common.ActionUtils;
import com.valtavik.library.common.ActivityTask;
import com.valtavik.library.common.gapi.dialog.GoogleAccountDialog;
import com.valtavik.library.common.gapi.listener.SignInListener;
import com.valtavik.library.common.res.Strings;
import com.valtavik.library.util.Checks;
import com.valtavik.library.view.ModalDialog;
import com.valtavik.library.view.ViewUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.internal.ListenerHolders;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.SnapshotsClient.DataOrConflict;
import com.google.android.gms.games.SnapshotsClient.SnapshotConflict;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Implements SignInListener so that SignInClient, which receives this helper as its listener at
 * construction, can call back onSignInSucceeded and onSignInFailed.
 */
public abstract class GameServicesHelper implements SignInListener {
	
	/**
	 * Posted to the UI thread by SignInSuccessThread when the pending action is ACTION_SHOW. It
	 * holds the helper only weakly, so a queued runnable does not keep a discarded helper alive,
	 * and it does nothing once the helper has been collected.
	 */
	private static final class AchievementsRunnable implements Runnable {
		private WeakReference<GameServicesHelper> owner;
		AchievementsRunnable(GameServicesHelper owner) {
			this.owner = new WeakReference<GameServicesHelper>(owner);
		}
		@Override
		public void run() {
			GameServicesHelper owner = this.owner.get();
			if(owner != null) {
				owner.launchAchievementsIntent();
			}
		}
	}

	/**
	 * Despite its name it opens the leaderboards screen: SignInSuccessThread posts it for
	 * ACTION_OPEN. It uses the same weak-reference pattern as AchievementsRunnable.
	 */
	private static final class SignInRunnable implements Runnable {
		private WeakReference<GameServicesHelper> owner;
		SignInRunnable(GameServicesHelper owner) {
			this.owner = new WeakReference<>(owner);
		}
		@Override
		public void run() {
			GameServicesHelper owner = this.owner.get();
			if(owner != null) {
				owner.launchLeaderboardsIntent();
			}
		}
	}
	
	/**
	 * Runs the sign-out work off the calling thread and is started only by stopGameServices. Order
	 * matters: the invitation listener is unregistered first, then saveState runs while
	 * signInClient is still set, only then is a leftover pending snapshot discarded, the client
	 * signed out and disconnected, and the client and initialized flag cleared so signIn can run
	 * again.
	 */
	private static final class SignOutThread extends Thread  {
		private WeakReference<GameServicesHelper> owner;
		private WeakReference<Activity> activityRef;
		SignOutThread(GameServicesHelper helper, Activity activity) {
			this.owner = new WeakReference<>(helper);
			this.activityRef = new WeakReference<>(activity);
		}
		@Override
		public void run() {
			GameServicesHelper helper = this.owner.get();
			Activity activity = activityRef.get();
			// Both references are weak; if either the helper or the activity has been collected,
			// nothing is done, so nothing is saved either.
			if(helper != null && activity != null) {
				try {
					SignInClient signInClient = helper.signInClient;
					if(signInClient != null) {
			        	if(helper.invitationCallback != null) {
			        		// Unregisters by a listener key built from the callback and the simple
			        		// name of InvitationCallback, using the last signed-in account of the
			        		// client's activity.
			        		Games.getInvitationsClient(activity, GoogleSignIn.getLastSignedInAccount(signInClient.activity)).doUnregisterEventListener(ListenerHolders.createListenerKey(helper.invitationCallback, InvitationCallback.class.getSimpleName()));
			        		helper.invitationCallback = null;
			        	}

			        	// When signOutActivity has already set the helper's activity to null,
			        	// saveState skips both the preferences and saveSnapshot, so the pending
			        	// snapshot is still set and gets discarded below.
			        	helper.saveState(activity);
			        	if(helper.pendingSnapshot != null && helper.pendingSnapshot.getSnapshotContents() != null) {
			        		Log.d("GoogleAPI", " >>> discardAndClose SNAPSHOT ( " + signInClient.getSnapshotsClient() + ")");
			        		signInClient.getSnapshotsClient().discardAndClose(helper.pendingSnapshot);
			        	}
			        	signInClient.signOut();
						helper.disconnectClient();
			        	helper.signInClient = null;
			        	helper.initialized = false;
                	}
				} catch (Exception e) {
					// Failures are only logged, so after one the helper's client and initialized
					// flag may stay as they were.
					Log.e("GoogleAPI", "Error on stop", e);
				}
			}
		}
	}
	
	/**
	 * Posted on the UI thread by onSignInFailed after more than two consecutive failures. It shows
	 * the account prompt with forceRetry true, so the askShouldUseGoogleAccount preference does
	 * not block it.
	 */
	private static final class AskSignInTask extends ActivityTask {
		private WeakReference<GameServicesHelper> owner;

		AskSignInTask(AbstractGameActivity activity, GameServicesHelper owner) {
			super(activity);
			this.owner = new WeakReference<>(owner);
		}

		@Override
		protected void runTask(Activity activity) {
			GameServicesHelper helper = this.owner.get();
			if(helper != null) {
				helper.requestSignIn(true, null);
			}
		}

		@Override
		protected boolean shouldRun() {
			return true;
		}
	}
	
	/**
	 * Called on the SignInSuccessThread background thread for any pending action whose value is
	 * neither ACTION_SHOW nor ACTION_OPEN.
	 */
	protected abstract void handlePendingAction(ScoreBase pendingAction);

    /** Request codes used when launching Play Games intents. */
    final int requestCodeBase = 5000;
    /**
     * The codes are 5001, 5002 and 5003. Results for the leaderboards and achievements intents come
     * back with 5002 and 5003.
     */
    final int requestCodeReserved = requestCodeBase + 1;
    final int requestCodeLeaderboards = requestCodeBase + 2;
    final int requestCodeAchievements = requestCodeBase + 3;
    
    /**
     * Set when a connection starts or sign-in succeeds, and cleared by stopGameServices and
     * onSignInFailed. While it is true, connect will not start another connection, and
     * signOutActivity only saves and stops when it is true.
     */
    boolean connected;
    /**
     * Null until signIn creates it and again after SignOutThread finishes, so nearly every method
     * checks it first.
     */
    protected SignInClient signInClient;
    /**
     * Re-registered with the invitations client after each sign-in and unregistered and cleared on
     * sign-out.
     */
    InvitationCallback invitationCallback;
    /**
     * Action to replay once sign-in completes. SignInSuccessThread clears it afterwards and
     * onSignInFailed drops it.
     */
    ScoreBase pendingAction = null;
    SignInListener listener;
	/**
	 * One-shot listener: it is called after the next sign-in success or failure and then cleared,
	 * unlike listener, which stays until removed.
	 */
	SignInListener fallbackListener;
    /**
     * Set to null by signOutActivity; isAchievementEnabled, openSavedSnapshot and saveSnapshot
     * read it into a local before using it.
     */
    AbstractGameActivity activity;

    /**
     * Snapshot opened after sign-in and waiting to be written back. saveSnapshot commits or
     * discards it and clears the field in every case.
     */
    Snapshot pendingSnapshot;
    /**
     * Kept so that showSignInPrompt does not open a second dialog while one is showing.
     */
    private ModalDialog askDialog;
    /**
     * True from beginUserInitiatedSignIn until a success or failure callback, and connect will not
     * start a connection meanwhile.
     */
    private boolean signingIn;
    /**
     * Guards signIn so only one SignInClient is created until SignOutThread or signOutActivity
     * clears it.
     */
    boolean initialized;
    /**
     * In-memory game state built from the local preferences and merged with the cloud snapshot.
     * onSnapshotLoaded and LoadSavedGameTask both set it under the helper's lock.
     */
    private SavedGame savedGame;

    private SharedPreferences prefs;
    
	/**
	 * Sign-in starts only if the user already opted in through shouldUseGoogleAccount. The saved
	 * game is loaded asynchronously either way, so savedGame may still be null right after
	 * construction.
	 */
	public GameServicesHelper(AbstractGameActivity activity) {
		this.activity = activity;
		if(activity.getPreferences().getBoolean("shouldUseGoogleAccount", false)) {
			signIn(activity);
		}
		AbstractGameActivity.executeAsync(new LoadSavedGameTask(this, activity));
	}
    
    /**
     * Returns null when no activity is set and prefs was never loaded. The first call creates the
     * GApiUtils file and, once per install as tracked by the socialIMp flag, copies lastPlayerId,
     * leaderBoardKey and the current player's saved-game entry from the activity preferences, then
     * removes that entry there.
     */
    protected final SharedPreferences getGameApiPrefs() {
    	if(prefs == null && activity != null) {
    		// prefs is assigned before the migration, so the recursive getGameApiPrefs call below
    		// returns this instance at once instead of recursing again.
    		prefs = activity.getSharedPreferences("GApiUtils", Context.MODE_PRIVATE);
    		if(activity != null) {
    			// Move the values stored in the activity preferences into the dedicated ones, once
    			SharedPreferences gameApiPrefs = getGameApiPrefs();
    			SharedPreferences activityPrefs = activity.getPreferences();
    			if(gameApiPrefs != null && activityPrefs != null) {
    				// Only logs the length of each existing key that contains leaderBoardKey;
    				// nothing is copied in this loop.
    				for(String key : activityPrefs.getAll().keySet()) {
    					if(key.contains("leaderBoardKey")) {
    						System.out.println(">>>> Existing " + key + " ( Size : "
    								+ activityPrefs.getString(key, "").length() + " )");
    					}
    				}
    				if(!gameApiPrefs.getBoolean("socialIMp", false)) {
    					Editor editor = gameApiPrefs.edit();
    					editor.putString(LAST_PLAYER_ID_KEY, activityPrefs.getString(LAST_PLAYER_ID_KEY, null));
    					Log.d("GoogleAPI", ">>> INIT COMP LAST_PLAYER_ID : " + activityPrefs.getString(LAST_PLAYER_ID_KEY, null));
    					editor.putString("leaderBoardKey", activityPrefs.getString("leaderBoardKey", null));
    					Log.d("GoogleAPI", ">>> INIT COMP LEADERBOARD_KEY : " + activityPrefs.getString("leaderBoardKey", null));
    					// Built from the activity preferences: the live player id if signed in,
    					// else the lastPlayerId stored there, else the bare postfix. For example,
    					// player abc gives abc_leaderBoardKey.
    					String saveKey = buildLeaderboardKey(activity.getPreferences());
    					editor.putString(saveKey, activityPrefs.getString(saveKey, null));
    					Log.d("GoogleAPI", ">>> INIT COMP SaVE (key : " + saveKey + ") : " + activityPrefs.getString(saveKey, null));
    					editor.putBoolean("socialIMp", true);
    					// apply writes to disk asynchronously, but the migrated values can be read
    					// at once through this SharedPreferences instance.
    					editor.apply();
    					Editor activityEditor = activityPrefs.edit();
    					// Only the saved-game entry is removed from the activity preferences;
    					// lastPlayerId and leaderBoardKey stay there too.
    					activityEditor.remove(saveKey);
    					activityEditor.apply();
    				}
    			}
    		}
        }
    	return prefs;
    }
    
    protected final void setSavedGame(SavedGame savedGame) { this.savedGame = savedGame; }
    
    public final boolean isSigningIn() {
		return signingIn;
	}
    
	/**
	 * A null argument is ignored, so the only way to clear the listener is removeListener with the
	 * same instance.
	 */
	public final void setListener(SignInListener listener) {
		if(listener != null) {
			this.listener = listener;
		}
	}
	
	/**
	 * Compares by identity, so a listener already replaced by a later setListener is not removed
	 * by its own call.
	 */
	public final void removeListener(SignInListener listener) {
		if(this.listener == listener) {
			this.listener = null;
		}
	}
    
    /**
     * Returns false for a null activity and below API 9. Otherwise it is true only when Play
     * services reports SUCCESS, so missing, outdated or disabled services all give false.
     */
    public static boolean isPlayServicesAvailable(Activity activity) {
    	if(activity == null) {
    		return false;
    	}
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
    		return false;
    	} else {
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    	}
    }
    
    public final boolean checkPlayServices() {
    	return isPlayServicesAvailable(activity);
	}
    
    /**
     * Returns the Play services version code the app was built against, or -1 below API 9 or when
     * reading the constant throws.
     */
    public static int getGooglePlayServicesVersion() {
		int version = -1;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			try {
                version = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
			} catch(Throwable ex) {}
		}
		return version;
	}
    
    /**
     * Does nothing if Play services is unavailable or a client already exists. If the new client
     * is already authenticated it goes straight to onAuthenticated and skips start; otherwise
     * start begins the sign-in flow. The given activity is kept only if none was set.
     */
    public final void signIn(AbstractGameActivity activity) {
    		if (isPlayServicesAvailable(activity) && !initialized) {
			initialized = true;
			if (this.activity == null) {
				this.activity = activity;
			}
			signInClient = new SignInClient(activity, this);
			if (signInClient.isAuthenticated()) {
				Log.i("BasGamHelp", ">>> In setup.... already signed in");
				signInClient.onAuthenticated();
				return;
			}
			signInClient.start(activity);
		} else {
			Log.d("GoogleAPI", ">>> CAnnot init helper : Playservice available : " + isPlayServicesAvailable(this.activity) + " -- initialized : " + initialized);
		}
	}
    
    /**
     * Three cases. An idle, unauthenticated client connects, but only if a sign-in succeeded
     * before (firstConnected) or the device is online. An authenticated client only marks
     * connected. With no client and the user opted in, signIn runs first and then connects the
     * same way. connected is set even when the online check skips the call, so further calls do
     * nothing until it is reset.
     */
    public final void connect(Activity activity) {
    		if (signInClient != null && !connected && !signingIn && !signInClient.isAuthenticated() && !signInClient.resolving) {
			connected = true;
			if (this.activity != null && this.activity.getBooleanPref("firstConnected", false) || ActionUtils.isOnline(activity)) {
				signInClient.connect(activity);
			}
			Log.d("GoogleAPI", ">>> GamesClient started");
		} else if (signInClient != null && signInClient.isAuthenticated()) {
			connected = true;
		} else if (signInClient == null && activity instanceof AbstractGameActivity
				&& ((AbstractGameActivity) activity).getPreferences().getBoolean("shouldUseGoogleAccount", false)) {
			signIn((AbstractGameActivity) activity);
			connected = true;
			if (signInClient != null && (this.activity != null && this.activity.getBooleanPref("firstConnected", false) || ActionUtils.isOnline(activity))) {
				signInClient.connect(activity);
			}
			Log.d("GoogleAPI", ">>> GamesClient started");
		}
	}
    
    /**
     * Acts only for the helper's own activity and only while connected. connected is cleared
     * before the thread starts, so repeated calls start at most one SignOutThread.
     */
    public final void stopGameServices(Activity activity) {
        try {
        	if(activity == this.activity) {
        		if(connected) {
            		connected = false;
            		if(signInClient != null) {
            			new SignOutThread(this, activity).start();
            		}
	        	}
        	}
		} catch (Exception ex) {
			Log.e("GoogleAPI", "Cannot stop google api", ex);
		}
	}
    
    /**
     * Two independent steps. First the saved game is serialized into the GApiUtils preferences
     * under the player-specific key. Then, if a client exists and the activity is the helper's
     * own, the cloud snapshot is committed.
     */
    @SuppressLint("CommitPrefEdits")
	protected final void saveState(Activity activity) {
    	if(this.activity != null & savedGame != null) {
    		Editor editor = getGameApiPrefs().edit();
    		
            // lastPlayerId is written when none is stored yet or when an id is available.
            // getPlayerIdOrDefault returns null when signed out, so a stored id is then kept, and
            // DEFAULT is written only when getPlayerId throws.
            if(getGameApiPrefs().getString(LAST_PLAYER_ID_KEY, null) == null || getPlayerIdOrDefault() != null) {
            	editor.putString(LAST_PLAYER_ID_KEY, getPlayerIdOrDefault());
            }
            editor.apply();
            
    		try {
    			SavedGame game = savedGame;
    			SharedPreferences gameApiPrefs = getGameApiPrefs();
    			// Built after lastPlayerId is stored above, so when signed out the key falls back
    			// to that stored id; a stored id abc gives abc_leaderBoardKey.
    			String key = buildLeaderboardKey(getGameApiPrefs());
    			Editor stateEditor = gameApiPrefs.edit();
    			System.out.println(">>> SAve prefs to key : " + key + " : " + SavedGame.encode(game.toString()));
    			stateEditor.putString(key, SavedGame.encode(game.toString()));
    			stateEditor.apply();
			} catch(Exception ex) {
				Log.e("GoogleAPI", "Cannot save JSON : ", ex);
			}
    	}
    	
    	if(signInClient == null) {
    		return;
    	}
    	if(this.activity == activity) {
    		saveSnapshot();
    	}
    }

	private static final String LEADERBOARD_KEY_POSTFIX = "_leaderBoardKey";
	private static final String LAST_PLAYER_ID_KEY = "lastPlayerId";

	/**
	 * Picks the id in this order: the live player id, then lastPlayerId from the given
	 * preferences, then no id. An exception from getPlayerId counts as a missing id. For example,
	 * signed out with xyz stored gives xyz_leaderBoardKey, and with nothing stored gives
	 * _leaderBoardKey.
	 */
	protected final String buildLeaderboardKey(final SharedPreferences preferences) {
		String currentPlayerId = null;
		try {
			currentPlayerId = getPlayerId();
		} catch(Exception ex) {
			Log.w("GoogleAPI","Cannot get current playerID");
		}
		if(currentPlayerId == null) {
			currentPlayerId = preferences.getString(LAST_PLAYER_ID_KEY, null);
		}
		return (currentPlayerId == null) ? LEADERBOARD_KEY_POSTFIX : currentPlayerId + LEADERBOARD_KEY_POSTFIX;
	}

	/**
	 * Returns DEFAULT only when getPlayerId throws; when simply not signed in, getPlayerId returns
	 * null and so does this.
	 */
	private String getPlayerIdOrDefault() {
		String player = "DEFAULT";
		try {
			player = getPlayerId();
		} catch(Exception ex) {
			Log.d("GoogleAPI", "Cannot get current player id");
		}
		return player;
	}

    /**
     * Names the cloud snapshot in openSavedSnapshot, unless the fixLeaderboardId preference
     * switches that name to the package name.
     */
    protected abstract String getLeaderboardPrefix();
    
    /**
     * Returns false and does nothing when not signed in. Otherwise it commits the pending snapshot
     * first, then unlocks every primaryMap key, increments every tertiaryMap achievement by its
     * value, and submits every secondaryMap key as an event with an increment of one, so those
     * values are not used.
     */
    protected final boolean syncAchievements(ScoreCollection<Boolean, Integer> scores) {
		boolean hasSyncedAchievement = false;
		if (isSignedIn()) {
			saveSnapshot();
			hasSyncedAchievement = true;
			if (scores.primaryMap != null) {
				Iterator<String> it = scores.primaryMap.keySet().iterator();
				while (it.hasNext()) {
					String achievementName = it.next();
					unlockAchievement(achievementName);
				}
			}
			if (scores.tertiaryMap != null) {
				Iterator<Entry<String, Integer>> it = scores.tertiaryMap.entrySet().iterator();
				while (it.hasNext()) {
					Entry<String, Integer> entry = it.next();
					String achievementName = entry.getKey();
					// Values must be non-null: unboxing a null throws a NullPointerException that
					// reaches the caller.
					int number = entry.getValue();
					incrementAchievement(achievementName, number);
				}
			}
			if (scores.secondaryMap != null) {
				Iterator<Entry<String, Integer>> it = scores.secondaryMap.entrySet().iterator();
				while (it.hasNext()) {
					Entry<String, Integer> entry = it.next();
					String eventId = entry.getKey();
					submitEvent(eventId);
				}
			}
		}
		return hasSyncedAchievement;
	}
    
    /**
     * The map is keyed by the localized text of the resource id. A missing key starts at 1 and an
     * existing count goes up by one, so 4 becomes 5.
     */
    protected final void incrementCounter(Map<String, Integer> counterMap, int stringId) {
		String key = getLocalizedString(stringId);
		Integer nbPartisans = counterMap.get(key);
		int value = 1;
		if (nbPartisans == null) {
			value = 1;
		} else {
			value = nbPartisans + 1;
		}
		counterMap.put(key, value);
	}
    
    /**
     * Passes the helper's own activity, so the identity check in signOutActivity always passes.
     */
    public final void signOut() {
    	signOutActivity(activity);
	}
    
    /**
     * Ignored for any activity other than the helper's. When connected it saves state and stops
     * services. Then it clears activity and initialized even if that failed, so a later signIn can
     * attach a new activity.
     */
    public final void signOutActivity(Activity activity) {
    	if(this.activity == activity) {
			try {
				if(connected) {
					saveState(activity);
					stopGameServices(activity);
				}
			} catch (Exception ex) {
				Log.w("GoogleAPI", "Cannot signout : " + ex.getMessage());
			}
			
			System.out.println(">>> Set activity null");
	    	this.activity = null;
	    	initialized = false;
		}
	}
    
    /**
     * Started by onSignInSucceeded so the work after sign-in runs off the calling thread. It marks
     * the helper connected, opens the snapshot, records firstConnected, re-registers invitation
     * handling, copies server-side unlocks into the saved game, replays the pending action and
     * notifies both listeners. An exception stops the rest of the sequence, but pendingAction is
     * still cleared.
     */
    private static final class SignInSuccessThread extends Thread {
    	private WeakReference<GameServicesHelper> owner;
        SignInSuccessThread(GameServicesHelper owner) {
			this.owner = new WeakReference<GameServicesHelper>(owner);
        }
        @Override
        public void run() {
        	final GameServicesHelper owner = this.owner.get();
        	if(owner != null) {
        		try {
					owner.connected = true;
					final AbstractGameActivity currActivity = owner.activity;
					// Asynchronous: the snapshot is merged into savedGame later in
					// onSnapshotLoaded, not before the steps below.
					owner.openSavedSnapshot();
					// Lets connect reconnect later without requiring the device to be online.
					currActivity.setBooleanPref("firstConnected", true);
					if(owner.invitationCallback != null) {
						owner.signInClient.getInvitationsClient().registerInvitationCallback(owner.invitationCallback);
						owner.signInClient.getInvitationsClient().loadInvitations().addOnCompleteListener(new OnCompleteListener<AnnotatedData<InvitationBuffer>>() {
							
							@Override
							public void onComplete(Task<AnnotatedData<InvitationBuffer>> task) {
								if(task.isSuccessful()) {
									// The buffer must be released; the finally block below
									// releases it even if reading throws.
									InvitationBuffer invitationList = task.getResult().get();
									Log.d("GoogleAPI", ">>> Invitation (on sign in) : " + invitationList.getCount());
									try {
										if (invitationList.getCount() > 0) {
											invitationList.get(0);
										}
									} finally {
										invitationList.release();
									}
								}
							}
						});
					}

					// The task yields an AchievementBuffer. Each achievement unlocked on the
					// server but not in the saved game is marked unlocked locally, never the other
					// way round.
					owner.signInClient.getAchievementsClient()
							.b().addOnCompleteListener(new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {

								@Override
								public void onComplete(Task<AnnotatedData<AchievementBuffer>> task) {
									if(owner != null) {
										final SavedGame savedGame = owner.getSavedGame();
										if(savedGame != null) {
											// A failed load leaves achievements null, so nothing
											// is copied and no exception is raised.
											AchievementBuffer achievements = task.isSuccessful() ? task.getResult().get() : null;
											if (achievements != null) {
												try {
													int count = achievements.getCount();
													for (int i = 0; i < count; i++) {
														try {
															Achievement achievement = achievements.get(i);
															String achivId = achievement.getAchievementId();
															if (!savedGame
																	.isAchievementUnlocked(achivId)
																	&& achievement.getState() == Achievement.STATE_UNLOCKED) {
																savedGame.setAchievementUnlocked(achivId, true);
															}
														} catch (Exception ex) {
															Log.e("GoogleAPI", "Cannot update achievement : " + i, ex);
														}

													}
												} finally {
													achievements.release();
												}

											}
										}
									}
								}
							});
					final ScoreBase pending = owner.pendingAction;
					Log.w("GoogleAPI", "onSignInSucceeded (action :" + pending + ")");
					if (pending != null) {
						// ACTION_SHOW opens the achievements screen and ACTION_OPEN the
						// leaderboards screen. Both go to the UI thread because they start
						// activities, while other actions go to the subclass on this background
						// thread.
						if (pending.value == PendingActions.ACTION_SHOW) {
							currActivity.runOnUiThread(new AchievementsRunnable(owner));
						} else if (pending.value == PendingActions.ACTION_OPEN) {
							currActivity.runOnUiThread(new SignInRunnable(owner));
						} else {
							owner.handlePendingAction(pending);
						}
					}
					if (owner.listener != null) {
						owner.listener.onSignInSucceeded();
					}
					if (owner.fallbackListener != null) {
						owner.fallbackListener.onSignInSucceeded(); owner.fallbackListener = null;
					}
				} catch(Exception ex) {
					Log.e("GoogleAPI", "Error on sign in success", ex);
				}
        		// Cleared even after an exception above, so a failed replay is not retried on the
        		// next sign-in.
        		owner.pendingAction = null;
        	}
        }
    }
    /**
     * Returns true as soon as the request is sent while signed in, before the intent arrives. The
     * screen's result comes back under requestCodeLeaderboards.
     */
    final boolean launchLeaderboardsIntent() {
		if(isSignedIn()) {
			signInClient.getLeaderboardsClient().getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
				@Override
				public void onSuccess(Intent intent) {
					activity.startActivityForResult(intent, requestCodeLeaderboards);
				}
			});
			return true;
		}
		return false;
	}
    
    /**
     * If the screen cannot open because the user is not signed in, the request is kept as a
     * pending show action that SignInSuccessThread opens after sign-in. Offline, it only shows a
     * toast and leaves the action pending; with no client, nothing starts the sign-in.
     */
    public final void showAchievements(AbstractGameActivity activity) {
    	try {
			if(!launchAchievementsIntent()) {
	    		pendingAction = PendingActions.createShowAction();
	    		if(!ActionUtils.isOnline(activity)) {
		    		Toast.makeText(activity, Strings.noNetwork, Toast.LENGTH_LONG).show();
		    		return;
		    	}
				if (signInClient != null) {
					beginUserInitiatedSignIn();
				}
	    	}
		} catch(Exception ex) {
			Log.e("GoogleAPI", "Cannot show achievements", ex);
		}
	}
    
    /**
     * Returns null when not signed in. It uses the loaded Player's id first and falls back to the
     * id of the last signed-in Google account; callers wrap it in try blocks because this path can
     * throw.
     */
    public final String getPlayerId() {
    	if(signInClient != null && isSignedIn()) {
    		if(signInClient.player != null) {
    			return signInClient.player.getPlayerId();
    		} else {
    			return GoogleSignIn.getLastSignedInAccount(signInClient.activity).getId();
            }
    	}
    	return null;
    }
    
    public final Player getCurrentPlayer() {
    	if(signInClient != null && isSignedIn()) {
    		return signInClient.player;
    	}
    	return null;
    }
    
    /**
     * Same contract as launchLeaderboardsIntent: true only means the request was sent. Its
     * failures are logged both by the failure listener and in the completion listener.
     */
    final boolean launchAchievementsIntent() {
		if(isSignedIn()) {
			signInClient.getAchievementsClient().getAchievementsIntent().addOnFailureListener(new OnFailureListener() {
				
				@Override
				public void onFailure(Exception ex) {
					Log.e("GoogleAPI", "Error", ex);
				}
			}).addOnCompleteListener(new OnCompleteListener<Intent>() {	
				@Override
				public void onComplete(Task<Intent> task) {
					if(task.isSuccessful()) {
						activity.startActivityForResult(task.getResult(), requestCodeAchievements);
					} else {
						Log.e("GoogleAPI", "Error", task.getException());
					}
				}
			});
			return true;
		}
		return false;
	}
    
	/**
	 * Adds one to the event only when signed in and the saved game belongs to the current player.
	 * Errors are logged and swallowed.
	 */
	protected final void submitEvent(String eventId) {
		try {
			if(isSignedIn() && isCurrentUserValid()) {
				signInClient.getEventsClient().increment(eventId, 1);
			}
		} catch(Exception ex) {
			Log.e("GoogleAPI", "Cannot submit event", ex);
		}
	}
	
	/**
	 * Sends dayScore to the day board, score to the main board with playerId as its score tag, and
	 * weekScore to the week board. It requires leaderboards enabled, sign-in and a matching
	 * saved-game owner.
	 */
	protected final void submitLeaderboardScore(String localLeaderboard, String localDayLeaderboard, String localWeekLeaderboard,
			long score, long weekScore, long dayScore, String playerId) {
		try {
			if(isLeaderboardEnabled() && isSignedIn() && isCurrentUserValid()) {
				LeaderboardsClient client = signInClient.getLeaderboardsClient();
				if(client != null) {
					client.submitScore(localDayLeaderboard, dayScore);
					client.submitScore(localLeaderboard, score, playerId);
					client.submitScore(localWeekLeaderboard, weekScore);
				}
			}
		} catch(Exception ex) {
			Log.e("GoogleAPI", "Cannot submit score", ex);
		}
	}
	
	/**
	 * False when there is no saved game or the check throws. True when the saved game has no owner
	 * yet or its owner equals the current player id. On a mismatch it logs a silent error, shows a
	 * toast in debug builds and returns false, so another account's data is not sent.
	 */
	private boolean isCurrentUserValid() {
		SavedGame game = getSavedGame();
		if(game != null) {
			try {
				String savedPlayerId = game.getPlayerId();
				if(savedPlayerId != null && !game.getPlayerId().equals(getPlayerId())) {
					if(Checks.isDebugBuild(activity)) {
		    			Toast.makeText(activity, "Not correct user... cannot send score", Toast.LENGTH_SHORT).show();
		    		}
					ActionUtils.logError(new Exception("[SILENT] Not correct user... cannot send score or increment event"));
				}
				return savedPlayerId == null || game.getPlayerId().equals(getPlayerId());
			} catch(Exception ex) {
				Log.w("GoogleAPI", ">> Cannot check is current player");
				return false;
			}
		} else {
			return false;
		}
	}
    
    protected final String getLocalizedString(int id, Object...formatArgs) {
    	return activity.getResources().getString(id, formatArgs);
    }
    
    /**
     * Both flags come from the activity preferences: the user must have opted into the Google
     * account and not disabled leaderboards.
     */
    protected final boolean isLeaderboardEnabled() { 
    	return activity.getBooleanPref("shouldUseGoogleAccount", false)
				&& !activity.getBooleanPref("disableLeaderboard", false);
	}
    
    /**
     * The field is copied to a local, so clearing the field to null cannot take effect between the
     * null check and the preference reads.
     */
    protected final boolean isAchievementEnabled() {
    	final AbstractGameActivity activity = this.activity;
    	return activity != null && activity.getBooleanPref("shouldUseGoogleAccount", false)
				&& !activity.getBooleanPref("disableAchievement", false);
	}

	/**
	 * Receives the raw bytes read from the cloud snapshot in onSnapshotLoaded. If it throws, the
	 * error is logged and the local saved game stays unmerged.
	 */
	protected abstract SavedGame parseSavedGame(byte[] snapshotContent);

	protected SavedGame getSavedGame() {
		return savedGame;
	}
   
    /**
     * Sends the increment at once. On success the returned boolean is passed on as the unlocked
     * flag, so the saved game is marked unlocked only when the server reports the achievement
     * unlocked. Unlike unlockAchievement, it does not check isAchievementEnabled.
     */
    protected final void incrementAchievement(final String achievementKey, int step) {
		try {
			if(isSignedIn()) {
				signInClient.getAchievementsClient().incrementImmediate(achievementKey, step).addOnCompleteListener(new OnCompleteListener<Boolean>() {
					@Override
					public void onComplete(Task<Boolean> task) {
						if(task.isSuccessful()) {
							recordAchievement(achievementKey, task.getResult());
						}
					}
				});
			}
		} catch(Exception ex) {
			Log.e("GoogleAPI", "incrementAchievement ERROR", ex);
		}
	}
    
    /**
     * Skips the server call when achievements are disabled, the user is not signed in, or the
     * saved game already marks the achievement unlocked. A null savedGame throws inside the try
     * and is only logged.
     */
    protected final void unlockAchievement(final String achievementKey) {
		try {
			if(isAchievementEnabled() && isSignedIn() && !savedGame.isAchievementUnlocked(achievementKey)) {
				signInClient.getAchievementsClient().unlockImmediate(achievementKey).addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(Task<Void> task) {
						if(task.isSuccessful()) {
							recordAchievement(achievementKey, true);
						}
					}
				});
			}
		} catch(Exception ex) {
			Log.e("GoogleAPI", "unlockAchievement ERROR", ex);
		}
	}
    
    /**
     * Only ever sets achievements to unlocked. A false value leaves the saved game unchanged, and
     * nothing happens before a saved game exists.
     */
    public final void recordAchievement(String achievement, boolean unlocked) {
    	if(savedGame == null) {
    		return;
    	}
		if (unlocked) {
			savedGame.setAchievementUnlocked(achievement, true);
		}
	}

	protected final AbstractGameActivity getActivity() { return activity; }
	public final void requestSignIn(boolean retry, Runnable runnable) {
		showSignInPrompt(retry, runnable);
	}
	
	/**
	 * Shows the dialog only when Play services is available and no prompt is already showing.
	 * Without forceRetry it also needs askShouldUseGoogleAccount, which defaults to true.
	 */
	public final void showSignInPrompt(final boolean forceRetry, final Runnable runnable) {
		if(isPlayServicesAvailable(activity)
				&& (askDialog == null || !askDialog.isShowing())) {
			if(forceRetry || activity.getBooleanPref("askShouldUseGoogleAccount", true)) {
				try {
					askDialog = new GoogleAccountDialog(activity, runnable);
					askDialog.show();
				} catch(Exception ex) {
					Log.e("GoogleAPI", "Cannot show ask use google account", ex);
				}
			}
		}
	}
	
	/**
	 * Must be forwarded from the activity's onActivityResult, and does nothing without a client. A
	 * cancelled result for request code 9001 turns off the opt-in preference. For
	 * SignInClient.RC_SIGN_IN it clears resolving, then either completes authentication and
	 * notifies the client's listener, or stores the error, shows it in a toast and reports
	 * failure.
	 */
	public final void onActivityResult(int requestCode, int responseCode, Intent intent) {
		if (signInClient == null) {
			return;
		}
		try {
			if (requestCode == 9001 && responseCode == Activity.RESULT_CANCELED) {
				activity.setBooleanPref("shouldUseGoogleAccount", false);
			}
			if (requestCode == SignInClient.RC_SIGN_IN) {
				signInClient.resolving = false;
				// The signed in account is stored in the Result.
				GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
				if (result.isSuccess()) {
					GoogleSignInAccount signedInAccount = result.getSignInAccount();
					signInClient.errorMessage = null;
					Log.i("BasGamHelp", ">>> PlayGames signed in OK ( ID : " + signedInAccount.getId() + " )");
					// The client's pending timer is cancelled on both outcomes, so it does not
					// fire after the result has arrived.
					if (signInClient.pendingTimer != null) {
						signInClient.pendingTimer.cancel();
					}
					signInClient.onAuthenticated();
					if (signInClient.listener != null) {
						signInClient.listener.onSignInSucceeded();
					}
				} else {
					// Sign-in failed: keep and report the error message.
					String errorMessage = result.getStatus().getStatusMessage();
					if (errorMessage == null || errorMessage.isEmpty()) {
						// Falls back to a generic localized message when the status has none, so
						// the toast always has text.
						errorMessage = signInClient.activity.getString(Strings.signInUnknownError);
					}

					signInClient.errorMessage = errorMessage;
					Log.e("BasGamHelp", ">>> PlayGames signed in error : "
							+ errorMessage);

					final String toastErrorMsg = signInClient.activity.getString(Strings.signInErrorFormat, errorMessage);
					if (signInClient.pendingTimer != null) {
						signInClient.pendingTimer.cancel();
					}
					Toast.makeText(signInClient.activity, toastErrorMsg, Toast.LENGTH_SHORT).show();
					
					if (signInClient.listener != null) {
						signInClient.listener.onSignInFailed();
					}
				}
			}
		} catch (Throwable ex) {
			Log.e("GoogleAPI", "Unexpected error in onActivityResult", ex);
		}
	}
	
	/**
	 * Never throws: any error from the client is logged and treated as signed out.
	 */
	public final boolean isSignedIn() {
		if (signInClient == null) {
			return false;
		}
		try {
			return signInClient.isAuthenticated();
		} catch (Throwable ex) {
			Log.e("GoogleAPI", "Unexpected error in isSignedIn", ex);
			return false;
		}
	}
	
	/**
	 * Does nothing without a client or when already authenticated. signingIn is set before
	 * beginSignIn so connect will not start a parallel connection, and it stays set until a
	 * sign-in callback clears it, even if beginSignIn throws.
	 */
	public final void beginUserInitiatedSignIn() {
		if (signInClient == null) {
			return;
		}
		if (signInClient.isAuthenticated()) {
			return;
		}
		signingIn = true;
		try {
			signInClient.beginSignIn();
		} catch (Throwable ex) {
			Log.e("GoogleAPI", "Unexpected error in beginUserInitiatedSignIn",
					ex);
		}
	}
	
	/**
	 * Errors are logged, not rethrown, so SignOutThread still goes on to clear the client
	 * afterwards.
	 */
	final void disconnectClient() {
		if (signInClient == null) {
			return;
		}
		try {
			signInClient.disconnect();
		} catch (Throwable ex) {
			Log.e("GoogleAPI", "Unexpected error in signOut", ex);
		}
	}

    /**
     * Builds the local saved game from the given preferences and key. LoadSavedGameTask and
     * onSnapshotLoaded call it with the GApiUtils preferences and buildLeaderboardKey.
     */
    protected abstract SavedGame createSavedGame(SharedPreferences preferences, String key);
    
	/**
	 * Opens the cloud snapshot, creating it if missing, named by a prefix plus _leaderBoardKey.
	 * Conflicts are resolved before the result reaches onSnapshotLoaded. A failed open marks
	 * lastSnapshotResult as ERROR and increments numSnapshotErrors.
	 */
	protected final void openSavedSnapshot() {
		final AbstractGameActivity currActivity = activity;
		if (currActivity != null && signInClient != null && isSignedIn()) {
			final StringBuilder builder = new StringBuilder(30);
			if(currActivity.getBooleanPref("fixLeaderboardId", false)) {
				// For example, package com.example.game gives the snapshot name
				// com.example.game_leaderBoardKey.
				builder.append(activity.getPackageName());
			} else {
				builder.append(getLeaderboardPrefix());
			}
			builder.append(LEADERBOARD_KEY_POSTFIX);
			signInClient.getSnapshotsClient().open(builder.toString(), true).addOnFailureListener(new OnFailureListener() {
				
				@Override
				public void onFailure(Exception ex) {
					Log.e("GoogleAPI", ">>> Error while opening Snapshot.", ex);
					if(activity != null) {
						activity.setStringPref("lastSnapshotResult", "ERROR");
					}
					if(activity != null) {
						int snapshotErrNum = activity.getIntPref("numSnapshotErrors") + 1;
						activity.setIntPref("numSnapshotErrors", snapshotErrNum);
					}
				}
			}).continueWithTask(new Continuation<DataOrConflict<Snapshot>, Task<Snapshot>>() {
				
				@Override
				public Task<Snapshot> then(Task<DataOrConflict<Snapshot>> task) throws Exception {
					// If the open failed, getResult throws here and fails the chained task, so
					// onComplete sees an unsuccessful task and loads nothing.
					DataOrConflict<Snapshot> result = task.getResult();
					
				    return GameServicesHelper.this.resolveSnapshotConflict(result, 0);
				}
			}).addOnCompleteListener(new OnCompleteListener<Snapshot>() {

				@Override
				public void onComplete(Task<Snapshot> task) {
					Log.e("GoogleAPI", ">>> Snapshot correctly restored");
					if(task.isSuccessful()) {
						onSnapshotLoaded(task.getResult());
					}
				}
			});
		}
	}
	
	/**
	 * Returns an already completed task when there is no conflict. Otherwise it keeps the newer
	 * snapshot, asks the server to resolve with it, and recurses on the new result, since
	 * resolving can report another conflict.
	 */
	final Task<Snapshot> resolveSnapshotConflict(final DataOrConflict<Snapshot> result, final int attempt) {
	    if (!result.isConflict()) {
	        // There was no conflict, so return the result of the source.
	    	TaskCompletionSource<Snapshot> taskSource = new TaskCompletionSource<>();
	    	taskSource.setResult(result.getData());
	        return taskSource.getTask();
	    }
	 
	    // There was a conflict. Try resolving it.
	    SnapshotConflict conflict = result.getConflict();
	    Snapshot snapshot = conflict.getSnapshot();
	    Snapshot conflictSnapshot = conflict.getConflictingSnapshot();
	 
	    Snapshot resolvedSnapshot = snapshot;
	    // The two snapshots are compared by last-modified timestamp. The conflicting one wins only when that value
	    // is strictly greater; on a tie the first snapshot is kept.
	    if (snapshot.getMetadata().getLastModifiedTimestamp() < conflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
	        resolvedSnapshot = conflictSnapshot;
	    }
	 
	    // Resolve the conflict, then handle the new result recursively (at most five attempts).
	    String conflictId = conflict.getConflictId();
	    return Games.getSnapshotsClient(activity, GoogleSignIn.getLastSignedInAccount(activity))
	        .resolveConflict(conflictId, resolvedSnapshot)
	        .continueWithTask(new Continuation<DataOrConflict<Snapshot>, Task<Snapshot>>() {
	            @Override
	            public Task<Snapshot> then(Task<DataOrConflict<Snapshot>> task) throws Exception {
	            	// attempt starts at 0, so resolveConflict runs for attempts 0 through 5, six
	            	// times at most. After the call at attempt 5 the task fails here, even if that
	            	// result has no conflict.
	            	if (attempt >= 5) {
	                    throw new Exception("Could not resolve snapshot conflicts");
	                }
	            	
	                return resolveSnapshotConflict(task.getResult(), attempt + 1);
	            }
	        });
	}
	
	/**
	 * Synchronized with LoadSavedGameTask so the two cannot both create the saved game. It keeps
	 * the snapshot for a later save, drops a local saved game owned by another player, creates one
	 * from the preferences if needed, merges the cloud content into it and stamps it with the
	 * current player id.
	 */
	final synchronized void onSnapshotLoaded(Snapshot snapshot) {
		if (activity != null) {
			pendingSnapshot = snapshot;
			
			if(savedGame != null && savedGame.getPlayerId() != null) {
				try {
					if(!savedGame.getPlayerId().equals(getPlayerId())) {
						savedGame = null;
						Log.i("GoogleAPI", ">>> NOT SAME PLAYER RESET STORED GAME....");
					}
				} catch(Exception ex) {
					Log.w("GoogleAPI", ">>> Cannot read current player id", ex);
				}
			}
			
			if(savedGame == null) {
				// The key comes from the GApiUtils preferences, so the local data of the current
				// or last player is used.
				savedGame = createSavedGame(getGameApiPrefs(), buildLeaderboardKey(getGameApiPrefs()));
			}
			try {
				// Read from pendingSnapshot, the same object saveSnapshot later writes to and
				// commits.
				byte[] snapshotContent = pendingSnapshot.getSnapshotContents().readFully();
				System.out.println(">>>> ICI : " + new String(snapshotContent));
				SavedGame newSaved = parseSavedGame(snapshotContent);
				// The value merge returns replaces the saved game, so the merged result is what
				// later saves write.
				savedGame = savedGame.merge(newSaved);
			} catch(Exception ex) {
				Log.e("GoogleAPI", ">>> Cannot read snapshot content " + ex.getMessage());
			}

			try {
				// Stamping the id makes later saveSnapshot and isCurrentUserValid calls refuse
				// this data under another account.
				savedGame.setPlayerId(getPlayerId());
			} catch(Exception ex) {
				Log.w("GoogleAPI", ">>> Cannot set current player id", ex);
			}

			Log.i("GoogleAPI", ">>> Stored game snapshot received");
		}
	}
	
	/**
	 * Commits only when signed in, with a saved game and an activity, and only if the saved game
	 * has no owner or its owner is the current player; otherwise a pending snapshot is discarded.
	 * A missing pending snapshot makes the write throw, which is logged. pendingSnapshot is
	 * cleared in every case, so each opened snapshot is committed at most once.
	 */
	protected final void saveSnapshot() {
		try {
			final AbstractGameActivity currActivity = activity;
			if(signInClient != null && isSignedIn() && savedGame != null && currActivity != null) {
				try {
					if(savedGame.getPlayerId() != null && !savedGame.getPlayerId().equals(getPlayerId())) {
						Log.i("GoogleAPI", ">>> SNAPSHOT WON T BE SAVED, NOT SAME PLAYER ID !!");
						if(pendingSnapshot != null) {
							signInClient.getSnapshotsClient().discardAndClose(pendingSnapshot);
						}
					} else {
						System.out.println(">>> ON UI THREAD ? " + ViewUtils.isOnUiThread());
						SnapshotsClient client = signInClient.getSnapshotsClient();
						// The description records the device API level, for example UPDATED FROM
						// 28.
						SnapshotMetadataChange metaDataChange = new SnapshotMetadataChange.Builder().setDescription("UPDATED FROM " + Build.VERSION.SDK_INT).build();
						
						// The whole content is replaced by the saved game's toString bytes, which
						// parseSavedGame reads back in onSnapshotLoaded.
						pendingSnapshot.getSnapshotContents().writeBytes(savedGame.toString().getBytes());
				        client.commitAndClose(pendingSnapshot, metaDataChange)
				        	.addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
				        		@Override
					        	public void onComplete(Task<SnapshotMetadata> task) {
							        if (task.isSuccessful()) {
							            Log.d("GoogleAPI", ">>> Snapshot sucessfully saved");
							        } else {
							        	Log.e("GoogleAPI", ">>> Cannot save snapshot : ", task.getException());
							        }
							    }
							});
					}
				} catch(Exception ex) {
					Log.i("GoogleAPI", ">>> Cannot save snapshot : " + ex.getMessage());
				} finally {
					pendingSnapshot = null;
				}
			} else if(signInClient != null && pendingSnapshot != null) {
				try {
					signInClient.getSnapshotsClient().discardAndClose(pendingSnapshot);
				} catch(Exception ex) {
					Log.i("GoogleAPI", ">>> Cannot discard snapshot : " + ex.getMessage());
				}
			}
		} finally {
			pendingSnapshot = null;
		}
	}

	protected final void setPendingAction(ScoreBase action) { this.pendingAction = action; }

	/**
	 * Counts consecutive failures in the GAPISigningFailed preference, resets the connection
	 * flags, drops the pending action and notifies both listeners. From the third failure in a
	 * row, when the counter is above 2, the account prompt is posted again; onSignInSucceeded
	 * resets the counter to 0.
	 */
	@Override
	public final void onSignInFailed() {
		try {
			final AbstractGameActivity abstractActivity = this.activity;
			int failNum = abstractActivity.getIntPref("GAPISigningFailed");
			failNum++;
            
			signingIn = false; connected = false;
			pendingAction = null;
			Log.w("GoogleAPI", "onSignFailed");
			final String errMsg = signInClient.errorMessage;
			if(errMsg != null) {
				Log.e("GoogleAPI", ">>>> Erreur : " + errMsg);
			}
			if (listener != null) {
				listener.onSignInFailed();
			}

			if (fallbackListener != null) {
				fallbackListener.onSignInFailed(); fallbackListener = null;
			}
			// For example, a stored 2 becomes 3 here, which passes the check below.
			abstractActivity.setIntPref("GAPISigningFailed", failNum);
			
			if(failNum > 2) {
				abstractActivity.runOnUiThread(new AskSignInTask(abstractActivity, this));
	    	}
		} catch(Exception ex) {
			Log.e("GoogleAPI", "Error on sign in failed", ex);
		}
	}

	/**
	 * Clears signingIn and the failure counter on the calling thread, then hands the rest to
	 * SignInSuccessThread.
	 */
	@Override
	public final void onSignInSucceeded() {
		Log.i("GoogleAPI", ">>> onSignInSucceeded !!");
        signingIn = false;
        if(activity != null) {
        	activity.setIntPref("GAPISigningFailed", 0);
        }
        new SignInSuccessThread(this).start();
    }
	
	/**
	 * Scheduled by the constructor through executeAsync to fill in a local saved game when none
	 * exists yet.
	 */
	private static final class LoadSavedGameTask extends ActivityTask {
		private WeakReference<GameServicesHelper> owner;

		LoadSavedGameTask(GameServicesHelper owner, AbstractGameActivity activity) {
			super(activity);
			this.owner = new WeakReference<GameServicesHelper>(owner);
		}

		@Override
		protected void runTask(Activity activity) {
			GameServicesHelper owner = this.owner.get();
			if(owner != null) {
				try {
					Thread.sleep(100);
					// This only fills in a game when none is set yet, so one already loaded from a
					// snapshot is not replaced. The 100 ms sleep runs first.
					// Under the helper's lock, as onSnapshotLoaded, so a game it loads meanwhile is kept.
					synchronized(owner) {
						if(owner.getSavedGame() == null) {
							// The key is built from the GApiUtils prefs, as saveState builds it.
							owner.setSavedGame(owner.createSavedGame(owner.getGameApiPrefs(), owner.buildLeaderboardKey(owner.getGameApiPrefs())));
						}
					}
				} catch (InterruptedException ex) {
		            // An interrupt during the sleep skips the load and restores the thread's
		            // interrupt flag.
		            Thread.currentThread().interrupt();
				}
			}
			
		}

		@Override
		protected boolean shouldRun() {
			return true;
		}
	}
}
