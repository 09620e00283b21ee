package com.valtavik.library.common.gapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Activity;
import android.content.Intent;

import com.mivorix.andr.PresidentActivity;
import com.mivorix.andr.R;
import com.mivorix.andr.social.PresidentAchievements;
import com.mivorix.andr.social.PresidentBestScores;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScratchGamesTest {
    static void settle() throws Exception { for (int i = 0; i < 30; i++) { Thread.sleep(20); shadowOf(getMainLooper()).idle(); } }

    static void deliver(Activity a) throws Exception {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        System.out.println("deliver " + r.intent + " " + r.requestCode);
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, r.intent);
        settle();
    }

    @Test
    public void restore() throws Exception {
        android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit().putBoolean("shouldUseGoogleAccount", true).commit();
        ActivityController<PresidentActivity> c = Robolectric.buildActivity(PresidentActivity.class).setup();
        PresidentActivity activity = c.get();
        settle();
        deliver(activity);
        PresidentAchievements helper = activity.getSocial();
        System.out.println("signedIn " + helper.isSignedIn() + " " + helper.getPlayerIdOrDefault());
        helper.getPlayerIdOrDefault().recordScore(0, 50);
        helper.getPlayerIdOrDefault().setAchievementUnlocked("mine", true);
        helper.saveState(activity);
        c.pause().stop().destroy();
        settle();
        System.out.println("after destroy signed " + com.google.android.gms.auth.api.signin.GoogleSignIn.a(activity));
        ActivityController<PresidentActivity> c2 = Robolectric.buildActivity(PresidentActivity.class).setup();
        settle();
        PresidentAchievements h2 = c2.get().getSocial();
        System.out.println("new helper " + (h2 != helper) + " signed " + h2.isSignedIn() + " saved " + h2.getPlayerIdOrDefault());
        System.out.println("started " + shadowOf(c2.get()).peekNextStartedActivityForResult());
    }

    @Test
    public void conflict() throws Exception {
        android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit().putBoolean("shouldUseGoogleAccount", true).commit();
        ActivityController<PresidentActivity> c = Robolectric.buildActivity(PresidentActivity.class).setup();
        PresidentActivity activity = c.get();
        settle();
        deliver(activity);
        PresidentAchievements helper = activity.getSocial();
        helper.getPlayerIdOrDefault().setAchievementUnlocked("mine", true);
        // another device commits first
        com.google.android.gms.games.SnapshotsClient sc = com.google.android.gms.games.Games.g(activity, null);
        com.google.android.gms.games.snapshot.Snapshot other = sc.a("com.example.pres_leaderBoardKey").getResult().b();
        PresidentBestScores remote = new PresidentBestScores();
        remote.setAchievementUnlocked("remote", true);
        remote.setPlayerId("localPlayer");
        other.b().a(remote.toString().getBytes());
        System.out.println("other commit " + sc.commitAndClose(other, null).isSuccessful());
        helper.saveState(activity);
        System.out.println("after save " + helper.getPlayerIdOrDefault());
        // close and reopen the app's screen
        c.pause().stop();
        settle();
        System.out.println("signed after stop " + helper.isSignedIn());
        c.restart().start().resume();
        settle();
        System.out.println("started " + shadowOf(activity).peekNextStartedActivityForResult());
        if (shadowOf(activity).peekNextStartedActivityForResult() != null) deliver(activity);
        System.out.println("signed " + helper.isSignedIn() + " saved " + helper.getPlayerIdOrDefault());
    }
}
