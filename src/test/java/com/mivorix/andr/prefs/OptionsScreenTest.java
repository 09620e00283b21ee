/*
 * Drives the options screen under Robolectric from each of its entry points: the main menu, the
 * pre-game dialog's rules link and the pause menu's settings icon. Helpers build the options
 * activity from the intent that the main activity started for result, open a page by clicking its
 * header row, and tap a preference by finding its row in the page's list. They idle the main
 * looper after each step so that posted work and dialogs have settled before assertions. Tests
 * check page titles, rule dependencies, the about and social actions, preference export and
 * import, the locale restart, and the results sent back to the main activity. The default Locale
 * is put back after each test so that a locale change made by one test does not leak into later
 * ones.
 */
package com.mivorix.andr.prefs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivorix.andr.AbstractPresidentApplication;
import com.mivorix.andr.PresidentActivity;
import com.mivorix.andr.R;
import com.valtavik.library.common.ActionUtils;
import com.valtavik.library.common.gapi.PlayGamesTest;
import com.mivorix.andr.async.IoUtils;
import com.mivorix.andr.prefs.fragment.OptionsAboutFragment;
import com.mivorix.andr.prefs.fragment.OptionsGeneralFragment;
import com.mivorix.andr.prefs.fragment.OptionsIHMFragment;
import com.mivorix.andr.prefs.fragment.OptionsNamesFragment;
import com.mivorix.andr.prefs.fragment.OptionsPokerRulesFragment;
import com.mivorix.andr.prefs.fragment.OptionsRulesFragment;
import com.mivorix.andr.prefs.fragment.OptionsSocialFragment;

import java.io.File;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The options screen, reached from the main menu, PreGameDialog and the pause menu. */
@RunWith(RobolectricTestRunner.class)
public class OptionsScreenTest {

    /**
     * Captured when the instance is built; JUnit builds one instance per test, so this is the
     * default from before that test ran.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static void idle() {
        // Runs every task queued on the main looper, so the effects of clicks that are posted
        // rather than run at once can be seen.
        shadowOf(getMainLooper()).idle();
    }

    /** Builds the options screen that the main activity started for request 100. */
    private static PresOptionsActivityWithFragment startedOptions(PresidentActivity main) {
        // Idles first so that the start request made by the click is recorded; the request code
        // must be 100, and setup() then runs create, start and resume on an activity built from
        // that same intent.
        idle();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(100, request.requestCode);
        return Robolectric.buildActivity(PresOptionsActivityWithFragment.class, request.intent).setup().get();
    }

    private static PresOptionsActivityWithFragment optionsFromMenu() {
        PresidentActivity main = Robolectric.buildActivity(PresidentActivity.class).setup().get();
        main.findViewById(R.id.Options).performClick();
        return startedOptions(main);
    }

    private static PreferenceFragment page(PresOptionsActivityWithFragment opts, int header) {
        // Clicking a header row replaces the shown page; the index is the header's position, for
        // example 0 for the rules page, 3 for general and 6 for about, in the order the first test
        // checks.
        opts.getListView().performItemClick(null, header, 0);
        idle();
        return shownPage(opts);
    }

    private static PreferenceFragment shownPage(PresOptionsActivityWithFragment opts) {
        // Relies on the shown page being the first fragment in the manager.
        return (PreferenceFragment) opts.getFragmentManager().getFragments().get(0);
    }

    /** Taps a preference's row in its page's list. */
    private static void click(PreferenceFragment page, String key) {
        // Rows are matched by identity against findPreference because list positions include
        // category rows, so a key's index cannot be assumed; a key without a row, such as one
        // removed from the page, fails the test.
        ListView list = (ListView) page.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == page.findPreference(key)) {
                list.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        fail("no row " + key);
    }

    private static boolean checked(PreferenceFragment page, String key) {
        // The cast throws if the key is not a checkbox preference.
        return ((CheckBoxPreference) page.findPreference(key)).isChecked();
    }

    private static String loadedUrl(Dialog htmlDialog) {
        // The help dialog shows its page in a WebView, whose shadow reports the URL last loaded.
        return shadowOf((WebView) htmlDialog.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void headersOpenEachPageAndBackClosesTheScreen() {
        PresOptionsActivityWithFragment opts = optionsFromMenu();
        TextView title = (TextView) opts.findViewById(R.id.titleText);
        assertEquals("President options", title.getText().toString());
        // Expected page classes in header order; the count check below rules out any extra header.
        Class<?>[] pages = { OptionsRulesFragment.class, OptionsPokerRulesFragment.class, OptionsIHMFragment.class,
                OptionsGeneralFragment.class, OptionsNamesFragment.class, OptionsSocialFragment.class,
                OptionsAboutFragment.class };
        assertEquals(pages.length, opts.getListView().getAdapter().getCount());
        for (int i = 0; i < pages.length; i++) {
            PreferenceActivity.Header header = (PreferenceActivity.Header) opts.getListView().getAdapter().getItem(i);
            PreferenceFragment page = page(opts, i);
            assertEquals(pages[i], page.getClass());
            // While a page is open, the title bar shows "Options / " followed by the header's
            // title.
            assertEquals("Options / " + header.getTitle(opts.getResources()), title.getText().toString());
        }
        // the names page shows the default name as a hint
        assertEquals("Current name: You", page(opts, 4).findPreference("Player1Name").getSummary().toString());
        opts.findViewById(R.id.goBack).performClick();
        assertTrue(opts.isFinishing());
    }

    @Test
    public void ruleChangedFromPreGameDialogIsTheNextGamesRule() {
        PresidentActivity main = Robolectric.buildActivity(PresidentActivity.class).setup().get();
        main.findViewById(R.id.StartButton).performClick();
        idle();
        Dialog preGame = ShadowDialog.getLatestDialog();
        preGame.findViewById(R.id.moreRulesLink).performClick();
        idle();
        // peek leaves the request queued so that startedOptions can still take it; the intent is
        // kept to send the result back to the main activity.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        PresOptionsActivityWithFragment opts = startedOptions(main);
        // Opened from the rules link, the screen starts on the classic rules page without a header
        // click.
        PreferenceFragment rules = shownPage(opts);
        assertTrue(rules instanceof OptionsRulesFragment);
        assertEquals("Options / Classic rules", ((TextView) opts.findViewById(R.id.titleText)).getText().toString());
        click(rules, "ruleRevolution");
        // Revolution starts checked, so one click turns it off; reading with a default of true
        // makes a key that was never written fail the test.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(opts).getBoolean("ruleRevolution", true));
        opts.findViewById(R.id.goBack).performClick();
        // Robolectric does not deliver results by itself, so the options result is handed to the
        // main activity with the intent it was started with; the main activity then shows a new
        // pre-game dialog.
        shadowOf(main).receiveResult(request, shadowOf(opts).getResultCode(), shadowOf(opts).getResultIntent());
        idle();
        Dialog reopened = ShadowDialog.getLatestDialog();
        assertNotSame(preGame, reopened);
        assertTrue(reopened.isShowing());
        reopened.findViewById(R.id.startButton).performClick();
        idle();
        // The game started from the reopened dialog must use the changed rule.
        assertFalse(((AbstractPresidentApplication) main.getApplication()).getGameCtrl().getGameRules().isAllowRevolution());
    }

    @Test
    public void rulesPageKeepsItsDependencies() {
        PreferenceFragment rules = page(optionsFromMenu(), 0);
        String[] equalRules = { "ruleEqualOrPass", "ruleEqualSquizz", "ruleClearTable" };
        // Unchecking allow-equal disables its three dependents, and checking it again re-enables
        // them.
        click(rules, "ruleAllowEqual");
        for (String key : equalRules) {
            assertFalse(key, rules.findPreference(key).isEnabled());
        }
        click(rules, "ruleAllowEqual");
        for (String key : equalRules) {
            assertTrue(key, rules.findPreference(key).isEnabled());
        }
        // equal-or-pass and equal-squeeze exclude each other
        assertTrue(checked(rules, "ruleEqualOrPass"));
        // Checking one of the two exclusive options unchecks the other, in both directions.
        click(rules, "ruleEqualSquizz");
        assertTrue(checked(rules, "ruleEqualSquizz"));
        assertFalse(checked(rules, "ruleEqualOrPass"));
        click(rules, "ruleEqualOrPass");
        assertFalse(checked(rules, "ruleEqualSquizz"));
        // revolution enables its stop-fold option
        click(rules, "ruleRevolution");
        // Revolution starts checked, so this click unchecks it and its stop-fold option becomes
        // disabled.
        assertFalse(rules.findPreference("ruleRevolutionStopFold").isEnabled());
        // the streak list: "No limit" disables the streak value and shows its entry
        click(rules, "ruleMaxPresidentStreak_");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        assertFalse(rules.findPreference("ruleMaxPresidentStreakValue").isEnabled());
        assertEquals("No limit", rules.findPreference("ruleMaxPresidentStreak_").getSummary().toString());
        // a number's summary follows the typed value
        click(rules, "ruleNumRounds");
        AlertDialog numberDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((android.preference.EditTextPreference) rules.findPreference("ruleNumRounds")).getEditText().setText("20");
        numberDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Rounds per game: 20", rules.findPreference("ruleNumRounds").getSummary().toString());
        // the rules link shows the classic rules page
        click(rules, "readGameRules");
        // Under the English locale, the rules help is loaded from the "en" asset folder.
        assertEquals("file:///android_asset/help/en/classic.html", loadedUrl(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void aboutPageEntriesDoTheirActions() {
        PresOptionsActivityWithFragment opts = optionsFromMenu();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(opts);
        PreferenceFragment about = page(opts, 6);
        // The debug category is missing until the hidden flag is set.
        assertNull(about.findPreference("debugCategory"));
        // Only the third tap on the creator row sets the flag; two taps leave it unset.
        click(about, "creator");
        click(about, "creator");
        assertFalse(prefs.getBoolean("showDebugPrefs", false));
        click(about, "creator");
        assertTrue(prefs.getBoolean("showDebugPrefs", false));
        // reopened, the debug category shows, without the ads-only entry when there are no ads
        about = page(optionsFromMenu(), 6);
        assertNotNull(about.findPreference("debugCategory"));
        assertNull(about.findPreference("forcedAdSystem"));
        // The ad-free purchase entry stays listed but is disabled.
        assertFalse(about.findPreference("buyAdless").isEnabled());

        // Both first-time help flags are cleared, and the reset entry must write them back as
        // true; reading with a default of false proves they were written.
        prefs.edit().putBoolean("first_MustPlay_", false).putBoolean("first_NoExchange_", false).commit();
        click(about, "resetIngameHelp");
        assertTrue(prefs.getBoolean("first_MustPlay_", false) && prefs.getBoolean("first_NoExchange_", false));

        click(about, "sendMail");
        // The mail entry starts a chooser whose EXTRA_INTENT holds the send intent.
        Intent chooser = shadowOf(about.getActivity()).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] { "support@games.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(opts.getString(R.string.mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("President - 1.0_B1"));
        click(about, "noteTheGame");
        assertEquals(Intent.ACTION_VIEW, shadowOf(about.getActivity()).getNextStartedActivity().getAction());
        click(about, "version");
        // The version page is loaded from the version asset folder for the current locale.
        assertTrue(loadedUrl(ShadowDialog.getLatestDialog()).startsWith("file:///android_asset/version/en/"));
    }

    @Test
    public void socialToggleEnablesItsEntriesAndDebugMailCarriesTheFlags() throws Exception {
        // Header 5 opens the social page.
        PreferenceFragment social = page(optionsFromMenu(), 5);
        // The placeholder key is absent, so the page lists the real social entries, disabled while
        // the account option is off.
        assertNull(social.findPreference("socialDisabledPlaceHolder"));
        assertFalse(social.findPreference("disableLeaderboard").isEnabled());
        // Turning the account option on enables every dependent entry listed.
        click(social, "shouldUseGoogleAccount");
        for (String key : new String[] { "disableLeaderboard", "disableAchievement", "disableQuestAnnounce",
                "showPlayerIcons", "topScoreNumber", "fixAchievements", "sendDebugData" }) {
            assertTrue(key, social.findPreference(key).isEnabled());
        }
        // the saved game is loaded in the background after the toggle, as a user waits for it
        PlayGamesTest.await(() -> ((AbstractPresidentApplication) social.getActivity().getApplication())
                .getAchievements().getBestScores() != null);
        click(social, "sendDebugData");
        // The debug mail lists each flag as "name : value" along with the Android version.
        Intent mail = shadowOf(social.getActivity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(text, text.contains("Disable Leaderboard : false") && text.contains("Android version : "));
        click(social, "fixAchievements");
        // The fix entry asks first; confirming it shows the fixed toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertEquals(social.getString(R.string.pref_achievements_fixed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportThenImportRestoresTheValues() throws Exception {
        PresOptionsActivityWithFragment opts = optionsFromMenu();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(opts);
        // The export writes this file under external storage; deleting it before each export
        // proves that the check below sees a file from that export.
        File settings = new File(android.os.Environment.getExternalStorageDirectory(), "PresidentAndr/preferences/settings.xml");
        PreferenceFragment general = page(opts, 3);
        // Round 0 exports while the shared preferences file exists, and round 1 deletes that file
        // first so that another writer has to produce the XML.
        for (int round = 0; round < 2; round++) {
            // One value of each stored type (string with XML special characters, boolean, int,
            // long and float), so the export must escape text and keep each type.
            prefs.edit().putString("Player2Name", "Zoé <a & b>").putBoolean("ruleRevolution", false).putInt("numOpponents", 5)
                    .putLong("statsTime_", 7L).putFloat("volume", 1.5f).commit();
            if (round == 1) {
                // without the preferences file, the XML is written by PreferenceXmlExporter
                assertTrue(IoUtils.getPreferencesFile(opts).delete());
            }
            settings.delete();
            click(general, "exportPrefs");
            // Export first asks for write permission; the test grants it and replays the callback
            // with request code 101 and result 0, which is PackageManager.PERMISSION_GRANTED.
            assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", shadowOf(opts).getLastRequestedPermission().requestedPermissions[0]);
            shadowOf(opts.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE");
            opts.onRequestPermissionsResult(101, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, new int[] { 0 });
            assertTrue(settings.exists());

            // Every value is overwritten so that the import has to restore each one.
            prefs.edit().putString("Player2Name", "Yann").putBoolean("ruleRevolution", true).putInt("numOpponents", 3)
                    .putLong("statsTime_", 1L).putFloat("volume", 0f).commit();
            click(general, "importPrefs");
            // Import asks for confirmation before it overwrites anything.
            ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
            idle();
            assertEquals("Zoé <a & b>", prefs.getString("Player2Name", null));
            // After import, "version" holds the running app's version name.
            assertEquals(ActionUtils.getVersionName(opts), prefs.getString("version", null));
            assertFalse(prefs.getBoolean("ruleRevolution", true));
            assertEquals(5, prefs.getInt("numOpponents", 0));
            assertEquals(7L, prefs.getLong("statsTime_", 0));
            assertEquals(1.5f, prefs.getFloat("volume", 0), 0f);
            // Import sets result code 1 and starts the options screen again with its own
            // component.
            assertEquals(1, shadowOf(opts).getResultCode());
            assertEquals(opts.getIntent().getComponent(), shadowOf(opts).getNextStartedActivity().getComponent());
        }
    }

    @Test
    public void localeSwitchRestartsTheScreenInFrench() {
        PresOptionsActivityWithFragment opts = optionsFromMenu();
        // Header 3 is the general page, which holds the locale list.
        click(page(opts, 3), "locale");
        // entries: System, Français, English
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 0);
        idle();
        // Picking a language finishes the screen and starts a new one, built here from the started
        // intent.
        assertTrue(opts.isFinishing());
        PresOptionsActivityWithFragment restarted = Robolectric.buildActivity(PresOptionsActivityWithFragment.class,
                shadowOf(opts).getNextStartedActivity()).setup().get();
        assertEquals("Options de Président", ((TextView) restarted.findViewById(R.id.titleText)).getText().toString());
        page(restarted, 0);
        assertEquals("Options / Règles classiques", ((TextView) restarted.findViewById(R.id.titleText)).getText().toString());

        // Back to the system language restarts the screen in English.
        click(page(restarted, 3), "locale");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        restarted = Robolectric.buildActivity(PresOptionsActivityWithFragment.class,
                shadowOf(restarted).getNextStartedActivity()).setup().get();
        assertEquals("President options", ((TextView) restarted.findViewById(R.id.titleText)).getText().toString());
    }

    @Test
    public void fullscreenChangedFromThePauseMenuRestartsTheGame() {
        ActivityController<PresidentActivity> controller = Robolectric.buildActivity(PresidentActivity.class).setup();
        PresidentActivity main = controller.get();
        main.findViewById(R.id.StartButton).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.startButton).performClick();
        idle();
        // Back during a game opens the pause menu.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        // the pause menu's settings icon sits beside its title
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.pausedTitle).getParent()).getChildAt(1).performClick();
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        PresOptionsActivityWithFragment opts = startedOptions(main);
        PreferenceFragment display = page(opts, 2);
        // Fullscreen starts off, so one click turns it on.
        assertFalse(checked(display, "fullscreen"));
        click(display, "fullscreen");
        opts.findViewById(R.id.goBack).performClick();
        // With fullscreen changed, the main activity recreates itself when it receives the result:
        // the old instance is destroyed and the controller now holds a new one.
        shadowOf(main).receiveResult(request, shadowOf(opts).getResultCode(), shadowOf(opts).getResultIntent());
        idle();
        assertTrue(main.isDestroyed());
        assertNotSame(main, controller.get());
    }
}
