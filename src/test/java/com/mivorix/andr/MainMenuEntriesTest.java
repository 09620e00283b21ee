/*
 * Starts PresidentActivity afresh in each test and drives the main menu as a user would. Each test
 * clicks a view by id, idles the main looper so posted work runs, then checks the dialog, popup,
 * started intent, preference or database row that the click produced. The default shared
 * preferences carry state from one start to the next within a test, such as the chosen locale or
 * the recorded version. Help and version dialogs are checked through the URL their WebView last
 * loaded. The asset behind each URL is also opened, which proves the file exists.
 */
package com.mivorix.andr;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.valtavik.library.common.gapi.dialog.GoogleAccountDialog;
import com.valtavik.library.view.HtmlDialog;
import com.valtavik.president.ctrl.PresidentGameCtrl;
import com.valtavik.president.ctrl.PresidentPlayerCtrl2;
import com.mivorix.andr.view.dialog.VersionDialog;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The main menu's entries besides play, options and stats, each clicked from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuEntriesTest {

    /**
     * The preferences the app reads. Writing them before start() sets up a scenario, and reading
     * them afterwards checks what the activity stored. Every write uses commit(), so it has
     * finished before the next start.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * setup() runs the activity through creation to resume. Idling the looper afterwards lets work
     * posted during startup, such as dialogs or version checks, finish before any assertion runs.
     */
    private static PresidentActivity start() {
        PresidentActivity activity = Robolectric.buildActivity(PresidentActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Without the idle, handlers that post their work would not have run yet when the test
     * asserts.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Robolectric renders no page, so the URL recorded by the WebView shadow is what the tests
     * compare.
     */
    private static String loadedUrl(Dialog dialog) {
        return shadowOf((WebView) dialog.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void helpShowsTheIndexPageOfTheCurrentLanguage() throws Exception {
        // A French start calls Locale.setDefault through ActivityUtils.initActivity. The finally
        // block restores this saved default so that later tests keep the original locale.
        Locale locale = Locale.getDefault();
        try {
            PresidentActivity activity = start();
            click(activity, R.id.Help);
            HtmlDialog help = (HtmlDialog) ShadowDialog.getLatestDialog();
            assertTrue(help.isShowing());
            // With no saved locale, the help folder follows the default language, which is English
            // under the test runner.
            assertEquals("file:///android_asset/help/en/index.html", loadedUrl(help));
            // Opening the asset throws IOException if the file behind the URL is missing, which
            // fails the test.
            activity.getAssets().open("help/en/index.html").close();
            // On a followed page one Back press (key down, then up) returns to the start page.
            WebView web = help.findViewById(R.id.web_view);
            // Two history entries, the start page and then a followed page, give the Back press a
            // page to return to.
            shadowOf(web).pushEntryToHistory(loadedUrl(help));
            shadowOf(web).pushEntryToHistory("file:///android_asset/help/en/classic.html");
            help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(help.isShowing());
            // The dialog must still be open and back on the index page. A single down-and-up pair
            // therefore has to count as one step back, not two.
            assertEquals("file:///android_asset/help/en/index.html", web.getUrl());
            // Back on the start page closes the dialog.
            help.findViewById(R.id.back_button).performClick();
            assertFalse(help.isShowing());

            // The language chosen in the options picks the folder; the close button closes.
            prefs.edit().putString("locale", "fr").commit();
            // Each new start reads the saved "fr" value, so the help URL switches to the fr
            // folder.
            activity = start();
            click(activity, R.id.Help);
            help = (HtmlDialog) ShadowDialog.getLatestDialog();
            assertEquals("file:///android_asset/help/fr/index.html", loadedUrl(help));
            activity.getAssets().open("help/fr/index.html").close();
            help.findViewById(R.id.close_button).performClick();
            assertFalse(help.isShowing());

            // Back to the system language: the resources and the help are in English again.
            prefs.edit().putString("locale", "-").commit();
            activity = start();
            // The resources themselves, not only the help URL, must be back to English after the
            // previous start had applied French.
            assertEquals("en", activity.getResources().getConfiguration().locale.getLanguage());
            click(activity, R.id.Help);
            assertEquals("file:///android_asset/help/en/index.html", loadedUrl(ShadowDialog.getLatestDialog()));
        } finally {
            // Restored even when an assertion fails, so a French default cannot leak into other
            // tests.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void versionNotesOpenFromTheVersionTextAndAfterAnUpdate() throws Exception {
        // On the install day nothing is shown and no version is recorded.
        PresidentActivity activity = start();
        // getLatestDialog may return null, and instanceof on null is false, so this also passes
        // when no dialog was shown at all.
        assertFalse(ShadowDialog.getLatestDialog() instanceof VersionDialog);
        assertNull(prefs.getString("version", null));

        click(activity, R.id.app_version);
        VersionDialog notes = (VersionDialog) ShadowDialog.getLatestDialog();
        assertTrue(notes.isShowing());
        // The version text opens the notes page of the app's version folder, 1.0.
        assertEquals("file:///android_asset/version/en/1.0/version.html", loadedUrl(notes));
        activity.getAssets().open("version/en/1.0/version.html").close();
        // buildUrl("en", "1.0.3") gives the 1.0 page: the patch number is dropped, so all 1.0.x
        // releases share one notes page.
        assertEquals("file:///android_asset/version/en/1.0/version.html", VersionDialog.buildUrl("en", "1.0.3"));
        notes.findViewById(R.id.close_button).performClick();
        assertFalse(notes.isShowing());

        // Installed three days ago and last run as 0.9: the next start shows the notes and records 1.0.
        prefs.edit().putLong("installValue", System.currentTimeMillis() - 3 * 86400000L)
                .putString("version", "0.9").commit();
        // 3 × 86400000 ms = 259200000 ms, three days back, which is past the install day. The
        // stored "0.9" differs from the current version, so this start opens the notes. Only the
        // dialog and the preference it leaves behind are checked.
        start();
        // The dialog must be a newly shown one, not the notes dialog closed above.
        assertNotSame(notes, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog() instanceof VersionDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The current version replaces "0.9" once the notes are shown, so the next start will not
        // show them again.
        assertEquals("1.0", prefs.getString("version", null));
    }

    @Test
    public void versionNotesOfferTheImportOfABackupOnAFreshInstall() throws Exception {
        // Reading the backup from external storage needs this permission to be granted to the test
        // application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The backup holds a single preference, Player1Name set to "Ann", so a successful import
        // is visible as that one value.
        File backup = new File(Environment.getExternalStorageDirectory(), "PresidentAndr/preferences/settings.xml");
        backup.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(backup)) {
            out.write("<map><string name=\"Player1Name\">Ann</string></map>");
        }
        // First-time notes (as checkVersionChanged opens them) on the install day, with a preferences backup:
        // closing them offers the import, and Yes imports it.
        PresidentActivity activity = start();
        // On the install day start() opens no notes, as the previous test shows, so the first-time
        // notes are opened directly.
        activity.handleVersion(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.close_button).performClick();
        // The offer is shown through posted work, so the looper must run before the offer can be
        // found.
        shadowOf(getMainLooper()).idle();
        Dialog offer = ShadowDialog.getLatestDialog();
        // The latest dialog must be the import offer, not the notes dialog again.
        assertFalse(offer instanceof VersionDialog);
        offer.findViewById(R.id.positive_button).performClick();
        shadowOf(getMainLooper()).idle();
        // The value comes from the backup file, since nothing else in this test writes
        // Player1Name.
        assertEquals("Ann", prefs.getString("Player1Name", null));
        // The IMPORTED flag is set together with the imported values.
        assertTrue(prefs.getBoolean("IMPORTED", false));
    }

    @Test
    public void shareMenuItemsStartTheirIntents() {
        PresidentActivity activity = start();
        // These are the share targets in the popup's item order: two pages, the store page of this
        // package, and a profile.
        String[] urls = {"http://www.facebook.com/examplecardgame",
                "https://plus.google.com/u/0/100000000000000000000/posts?ppaa=true",
                "market://details?id=" + activity.getPackageName(), "https://twitter.com/SampleStudio"};
        // The popup closes on each item click, so every pass opens it again. The rated flag is
        // first set by item 2, the store link, and stays set for item 3; that is why the check is
        // i >= 2 rather than i == 2.
        for (int i = 0; i < urls.length; i++) {
            click(activity, R.id.share);
            PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            ViewGroup items = (ViewGroup) popup.getContentView();
            assertEquals(4, items.getChildCount());
            items.getChildAt(i).performClick();
            assertFalse(popup.isShowing());
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity its own click started.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(urls[i], intent.getDataString());
            // Only the rate item marks the game as rated.
            assertEquals(i >= 2, prefs.getBoolean("checkGameRated_", false));
        }
    }

    @Test
    public void questsAskForSignInUntilTheAccountIsChosen() {
        PresidentActivity activity = start();
        ImageView quests = activity.findViewById(R.id.quests);
        // A colour filter on the icon greys it out while the user is signed out.
        assertNotNull("grey while signed out", quests.getColorFilter());
        click(activity, R.id.quests);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof GoogleAccountDialog);
        // Accepting the prompt starts an activity for result; Robolectric records it but returns
        // no result by itself.
        prompt.findViewById(R.id.positive_button).performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The started intent is handed back by hand as an OK result, which completes the account
        // choice.
        activity.onActivityResult(21002, Activity.RESULT_OK, signIn);
        shadowOf(getMainLooper()).idle();
        // Takes away any activity started after sign-in, so the assertNull below sees only what
        // the second click starts.
        shadowOf(activity).getNextStartedActivity();

        // With the account chosen the quests only refresh the icons: no prompt, no screen.
        click(activity, R.id.quests);
        // The same prompt is still the latest dialog, which means the second click opened no new
        // one.
        assertSame(prompt, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The filter is cleared, so the icon is no longer grey.
        assertNull(quests.getColorFilter());
    }

    @Test
    public void debugLoaderLoadsAGameDumpAndPlaysOn() {
        // These preferences enable the debug dialog, turn off the start warning and set
        // force-to-play. The loaded game must keep force-to-play from the rules in the dump.
        prefs.edit().putBoolean("showDebugDialog", true).putBoolean("warnOnStartDialog", false)
                .putBoolean("ruleForceToPlay", true).commit();
        PresidentActivity activity = start();
        click(activity, R.id.StartButton);
        // A first game is played only to produce a real game log to load later.
        ShadowDialog.getLatestDialog().findViewById(R.id.startButton).performClick();
        shadowOf(getMainLooper()).idle();
        PresidentGameCtrl played = activity.getGameView().getGameCtrl();
        // The game log of the report, with the human as dealer so that an AI opens.
        StringBuilder log = new StringBuilder();
        // Writes this game's log in the same format the loader parses.
        played.getGameContext().appendGameLog(0L, log, played.getPointManager());
        // The regex's two dots match exactly two characters, so this replaces a two-letter short
        // name. A longer name would leave its tail in the dump.
        String dump = log.toString().replaceFirst("Dealer : ..", "Dealer : Hn");
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("report", dump));

        // Returning to the menu means the next Start opens the pre-game dialog again.
        activity.handleGoBack(null);
        click(activity, R.id.StartButton);
        Dialog preGame = ShadowDialog.getLatestDialog();
        ((Spinner) preGame.findViewById(R.id.gameType)).setSelection(2);
        // The spinner's selection callback is posted, so the looper must run before the debug row
        // shows.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, preGame.findViewById(R.id.debugRow).getVisibility());
        // The dump field is filled from the clipboard set above, with no typing.
        assertEquals(dump, ((EditText) preGame.findViewById(R.id.debugData)).getText().toString());
        preGame.findViewById(R.id.startButton).performClick();

        PresidentGameCtrl loaded = activity.getGameView().getGameCtrl();
        // Starting from the dialog builds a new controller from the dump, not the one already
        // played.
        assertNotSame(played, loaded);
        assertTrue(loaded.isDebugGame());
        assertTrue(loaded.getGameRules().isForceToPlay());
        assertEquals("Hn", loaded.getDealer().getPlayer().getShortName());
        // Counts the cards in all hands before play, as the baseline.
        int cards = 0;
        for (PresidentPlayerCtrl2 p : loaded.getCtrlList()) {
            // Every loaded player's text form appears in the dump, so the players come from it.
            assertTrue(dump.contains(p.getPlayer().toString()));
            cards += p.getPlayer().getHandSize();
        }
        // Ten seconds of looper time lets the AI's delayed moves run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        int left = 0;
        for (PresidentPlayerCtrl2 p : loaded.getCtrlList()) {
            left += p.getPlayer().getHandSize();
        }
        // Fewer cards in the hands means at least one card was played.
        assertTrue("an AI opened the loaded game", left < cards);
    }

    @Test
    public void mainMenuShowsResumeVersionAndStats() {
        // A phone in landscape lays the buttons in a row; a hidden Resume keeps its slot. Sharing off hides its icon.
        RuntimeEnvironment.setQualifiers("+land");
        // With sharing off, the share icon is GONE, so it takes no space at all.
        prefs.edit().putBoolean("activateShare", false).commit();
        PresidentActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.share).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.Resume).getVisibility());
        // The "+land" qualifier set above makes the layout lay the buttons in a row.
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) activity.findViewById(R.id.buttonBar)).getOrientation());
        // The version text shows "1.0", the same value the version notes record.
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.app_version)).getText().toString());
        // With no games stored yet, both stats lines stay hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.presStats).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.winStats).getVisibility());

        // One finished game of two rounds, president in one, won by the human.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("PresStats").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        ContentValues row = new ContentValues();
        row.put("type", 0);
        row.put("num_players", 4);
        row.put("finished", 1);
        // The returned row id links the rounds and the player score to this game.
        long game = db.insert("pres_game", null, row);
        // result runs 0 then 3, and the next value, 6, stops the loop: two rounds for player 0,
        // with result position 0 in one round and 3 in the other.
        for (int result = 0; result <= 3; result += 3) {
            row = new ContentValues();
            row.put("id_game", game);
            row.put("revolution", 0);
            row.put("counter_revolution", 0);
            row.put("time", System.currentTimeMillis());
            long turn = db.insert("pres_turn", null, row);
            row = new ContentValues();
            row.put("id_player", 0);
            row.put("id_turn", turn);
            row.put("start_position", -1);
            row.put("result_position", result);
            row.put("num_jokers", 0);
            row.put("num_twos", 0);
            row.put("turn_score", 0);
            row.put("fold_won", 0);
            db.insert("pres_turn_player_score", null, row);
        }
        row = new ContentValues();
        row.put("id_player", 0);
        row.put("id_game", game);
        row.put("score", 10);
        row.put("winner", 1);
        db.insert("pres_player_game", null, row);
        // Closing the database before the activity reads it keeps the two connections from
        // conflicting.
        db.close();

        // A game left unfinished offers Resume when back on the menu.
        click(activity, R.id.StartButton);
        ShadowDialog.getLatestDialog().findViewById(R.id.startButton).performClick();
        shadowOf(getMainLooper()).idle();
        activity.handleGoBack(null);
        // The game started and then left unfinished is what makes Resume visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Resume).getVisibility());
        // President in 1 of 2 rounds gives "50".
        assertEquals(activity.getString(R.string.mainMenuPresidentStats, "50"),
                ((TextView) activity.findViewById(R.id.presStats)).getText().toString());
        // One game won of the one finished gives "100".
        assertEquals(activity.getString(R.string.mainMenuWinStats, "100"),
                ((TextView) activity.findViewById(R.id.winStats)).getText().toString());
    }
}
