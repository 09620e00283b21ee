/*
 * Central helper for the options screens. It launches the options activity suited to the platform,
 * wires each preference page with summaries, enabled states and this package's listeners, and
 * exports or imports preferences as an XML file on external storage. setupPreferences is the hub:
 * it picks the page by its group key and attaches the listener classes, several of which call back
 * into setEqualRulesEnabled, exportPreferences, importPreferences or restartActivity. Export and
 * import may first ask for a storage permission, and onRequestPermissionsResult reruns them by
 * request code. debugTapCount is static state shared with DebugUnlockClickListener.
 */
package com.mivorix.andr.prefs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.widget.Toast;

import com.valtavik.library.common.AbstractPreferenceActivity;
import com.valtavik.library.common.ads.AdManager;
import com.valtavik.library.common.prefs.AdsConsentPreference;
import com.valtavik.library.common.prefs.PreferenceFileXMLHandler;
import com.valtavik.library.common.prefs.PreferenceXmlExporter;
import com.mivorix.andr.AbstractPresidentApplication;
import com.mivorix.andr.R;
import com.mivorix.andr.async.FeedbackUtils;
import com.mivorix.andr.async.IoUtils;
import com.mivorix.andr.prefs.fragment.OptionsAboutFragment;
import com.mivorix.andr.prefs.fragment.OptionsGeneralFragment;
import com.mivorix.andr.prefs.fragment.OptionsIHMFragment;
import com.mivorix.andr.prefs.fragment.OptionsNamesFragment;
import com.mivorix.andr.prefs.fragment.OptionsPokerRulesFragment;
import com.mivorix.andr.prefs.fragment.OptionsRulesFragment;
import com.mivorix.andr.prefs.fragment.OptionsSocialFragment;
import com.mivorix.andr.social.PresidentAchievements;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@SuppressLint("CommitPrefEdits")
public final class PresOptionsUtils {


    /**
     * Starts the options screen for a result. Below Honeycomb the compatibility activity gets the
     * page key as prefPageExtra. On Honeycomb and later the fragment activity gets the fragment
     * class name under the platform's show_fragment extra. The origin is added only when a page is
     * given. For example, page rulesPref with an origin gives the rules fragment plus originExtra.
     */
    public static void openPreferences(Activity context, String page, String origin) {
    	int sdk = android.os.Build.VERSION.SDK_INT;
    	Class<?> clazz;
		if (sdk < android.os.Build.VERSION_CODES.HONEYCOMB) {
    		clazz = PresOptionsActivityCompatibility.class;
    	} else {
    		clazz = PresOptionsActivityWithFragment.class;
    	}
		
		Intent intent = new Intent(context, clazz);
		
		if (page != null) {
			if (sdk < android.os.Build.VERSION_CODES.HONEYCOMB) {
				intent.putExtra("prefPageExtra", page);
			} else {
				// An unknown page key leaves fragment null, and that null is still put in the
				// extra.
				String fragment = null;
				if ("rulesPref".equals(page)) {
					fragment = OptionsRulesFragment.class.getName();
				} else if ("pokerRulesPref".equals(page)) {
					fragment = OptionsPokerRulesFragment.class.getName();
				} else if ("ihmPref".equals(page)) {
					fragment = OptionsIHMFragment.class.getName();
				} else if ("aboutPref".equals(page)) {
					fragment = OptionsAboutFragment.class.getName();
				} else if ("generalPref".equals(page)) {
					fragment = OptionsGeneralFragment.class.getName();
				} else if ("namesPref".equals(page)) {
					fragment = OptionsNamesFragment.class.getName();
				} else if ("socialPref".equals(page)) {
					fragment = OptionsSocialFragment.class.getName();
				}
				intent.putExtra(":android:show_fragment", fragment);
			}
			if (origin != null) {
				intent.putExtra("originExtra", origin);
			}
		}
		// Request code 100 identifies this launch in the caller's onActivityResult.
		// FullscreenClickListener and a restarting import set result 1 on the options activity.
		context.startActivityForResult(intent, 100);
    }

	/**
	 * Wires one preference page, chosen by its group key. Each recognized key installs summaries,
	 * enabled states and listeners, then returns, and an unrecognized key does nothing.
	 * findPreference results are used without null checks except where noted, so each key used
	 * must exist in that page's XML.
	 */
	public static void setupPreferences(AbstractPreferenceActivity activity, PreferenceGroup group) {
		if ("rulesPref".equals(group.getKey())) {
			// The advertisement entry is removed only when the app is an
			// AbstractPresidentApplication and has no ads.
			if (activity.getApplicationContext() instanceof AbstractPresidentApplication
					&& !AdManager.hasAds()) {
				group.removePreference(group.findPreference("rulesAdvertisement"));
			}
			ListPreference numCardsPref = (ListPreference) group.findPreference("ruleNumCards");
			// The summary is set once by hand because the bound listener only updates it on later
			// changes.
			numCardsPref.setSummary(numCardsPref.getEntry());
			bindListSummary(numCardsPref);
			bindNumberSummary(activity, group, "ruleNumRounds", R.string.pref_max_num_rounds);
			bindNumberSummary(activity, group, "ruleMaxPresidentStreakValue", R.string.pref_rule_max_pres_streak_value_sum);
			ListPreference streakPref = (ListPreference) group.findPreference("ruleMaxPresidentStreak_");
			streakPref.setSummary(streakPref.getEntry());
			bindListSummary(streakPref);
			Preference streakValuePref = group.findPreference("ruleMaxPresidentStreakValue");
			// A stored value of 0 starts the streak value field disabled. StreakChangeListener
			// updates it on later changes.
			streakValuePref.setEnabled(!"0".equals(streakPref.getValue()));
			streakPref.setOnPreferenceChangeListener(new StreakChangeListener(streakPref, streakValuePref));
			CheckBoxPreference revolutionPref = (CheckBoxPreference) group.findPreference("ruleRevolution");
			CheckBoxPreference stopFoldPref = (CheckBoxPreference) group.findPreference("ruleRevolutionStopFold");
			stopFoldPref.setEnabled(revolutionPref.isChecked());
			revolutionPref.setOnPreferenceChangeListener(new RevolutionChangeListener(stopFoldPref));
			CheckBoxPreference allowEqualPref = (CheckBoxPreference) group.findPreference("ruleAllowEqual");
			// The initial enabled state of the three equal-card rules follows the allow-equal
			// checkbox before its listener takes over.
			setEqualRulesEnabled(group, allowEqualPref.isChecked());
			allowEqualPref.setOnPreferenceChangeListener(new AllowEqualChangeListener(group));
			group.findPreference("readGameRules").setOnPreferenceClickListener(new RulesHelpClickListener(activity));
			((CheckBoxPreference) group.findPreference("ruleEqualOrPass"))
					.setOnPreferenceChangeListener(new EqualOrPassChangeListener(group));
			((CheckBoxPreference) group.findPreference("ruleEqualSquizz"))
					.setOnPreferenceChangeListener(new EqualSquizzChangeListener(group));
			return;
		}
		if ("pokerRulesPref".equals(group.getKey())) {
			if (activity.getApplicationContext() instanceof AbstractPresidentApplication
					&& !AdManager.hasAds()) {
				group.removePreference(group.findPreference("rulesAdvertisement"));
			}
			group.findPreference("readGameRules").setOnPreferenceClickListener(new PokerRulesHelpClickListener(activity));
			return;
		}
		if ("ihmPref".equals(group.getKey())) {
			ListPreference speedPref = (ListPreference) group.findPreference("cardSpeed_");
			// These summaries are formatted strings, for example the card speed summary resource
			// with the chosen entry's label inserted. bindFormattedListSummary keeps using the
			// same resource on later changes.
			speedPref.setSummary(activity.getString(R.string.pref_card_speed_sum, speedPref.getEntry()));
			bindFormattedListSummary(activity, speedPref, R.string.pref_card_speed_sum);
			ListPreference cardBackPref = (ListPreference) group.findPreference("IHMSelectedCardBack");
			cardBackPref.setSummary(activity.getString(R.string.pref_selected_card_back_sum, cardBackPref.getEntry()));
			bindFormattedListSummary(activity, cardBackPref, R.string.pref_selected_card_back_sum);
			Preference fullscreenPref = group.findPreference("fullscreen");
			// Above DONUT (API level 4) means API level 5 or later.
			fullscreenPref.setEnabled(Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT);
			fullscreenPref.setOnPreferenceClickListener(new FullscreenClickListener(activity));
			ListPreference rankPref = (ListPreference) group.findPreference("IHMShowOnlyNumberForRank");
			rankPref.setSummary(rankPref.getEntry());
			bindListSummary(rankPref);
			ListPreference helpFrequencyPref = (ListPreference) group.findPreference("ingameHelpFrequency");
			helpFrequencyPref.setSummary(helpFrequencyPref.getEntry());
			bindListSummary(helpFrequencyPref);
			ListPreference orientationPref = (ListPreference) group.findPreference("orientation");
			orientationPref.setSummary(orientationPref.getEntry());
			bindListSummary(orientationPref);
			ListPreference localizedCardPref = (ListPreference) group.findPreference("localizedCard");
			localizedCardPref.setSummary(localizedCardPref.getEntry());
			bindListSummary(localizedCardPref);
			return;
		}
		if ("aboutPref".equals(group.getKey())) {
			// Each build of the about page restarts the tap counter, so the three unlocking taps
			// must happen within one setup of the page.
			debugTapCount = 0;
			// Everything in this try shares one catch. If any step throws, the later steps in the
			// block, such as the note entry setup, are skipped, while the website, mail and
			// version entries below are still bound.
			try {
				AdsConsentPreference.bindConsentPreference(activity, group);
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
				// Without the debug flag, the debug category is removed and the creator entry
				// starts counting taps. With it, the forced ad system entry is removed when there
				// are no ads, and otherwise gets a live summary.
				if (!prefs.getBoolean("showDebugPrefs", false)) {
					group.removePreference(group.findPreference("debugCategory"));
					group.findPreference("creator")
							.setOnPreferenceClickListener(new DebugUnlockClickListener(activity, prefs));
				} else if (!AdManager.hasAds()) {
					((PreferenceGroup) group.findPreference("debugCategory")).removePreference(group.findPreference("forcedAdSystem"));
				} else {
					ListPreference adSystemPref = (ListPreference) group.findPreference("forcedAdSystem");
					adSystemPref.setSummary(adSystemPref.getEntry());
					bindListSummary(adSystemPref);
				}
				Preference resetHelpPref = group.findPreference("resetIngameHelp");
				// The reset-help entry may be absent, which is why it has the only null check on
				// this page.
				if (resetHelpPref != null) {
					resetHelpPref.setOnPreferenceClickListener(new ResetHelpClickListener(activity));
				}
				Preference notePref = group.findPreference("noteTheGame");
				notePref.setEnabled(true);
				notePref.setOnPreferenceClickListener(new NoteGameClickListener(activity));
			} catch (Exception e) {
				// setup goes on with the remaining preferences
			}
			group.findPreference("webSite").setOnPreferenceClickListener(new WebsiteClickListener(activity));
			group.findPreference("sendMail").setOnPreferenceClickListener(new SendMailClickListener(activity));
			Preference versionPref = group.findPreference("version");
			// The summary joins the version name and code, so name 2.1 and code 40 give v2.1_B40.
			versionPref.setSummary("v" + FeedbackUtils.getVersionName(activity) + "_B" + FeedbackUtils.getVersionCode(activity));
			versionPref.setOnPreferenceClickListener(new VersionClickListener(activity));
			// The purchase entry is enabled and wired only when ads are shown.
			if (AdManager.hasAds()) {
				Preference adlessPref = group.findPreference(PrefsConstants.buyLabel);
				adlessPref.setEnabled(true);
				adlessPref.setOnPreferenceClickListener(new RateAppClickListener(activity));
			}
			return;
		}
		// The root page shares the general page setup, so both need the locale, help, export and
		// import entries.
		if ("generalPref".equals(group.getKey()) || "rootPref".equals(group.getKey())) {
			ListPreference localePref = (ListPreference) group.findPreference("locale");
			localePref.setSummary(localePref.getEntry());
			localePref.setOnPreferenceChangeListener(new LocaleChangeListener(activity));
			group.findPreference("help").setOnPreferenceClickListener(new HelpClickListener(activity));
			Preference exportPref = group.findPreference("exportPrefs");
			exportPref.setEnabled(true);
			exportPref.setOnPreferenceClickListener(new ExportPrefsClickListener(activity));
			Preference importPref = group.findPreference("importPrefs");
			importPref.setEnabled(true);
			importPref.setOnPreferenceClickListener(new ImportPrefsClickListener(activity));
			return;
		}
		if ("namesPref".equals(group.getKey())) {
			// Each name entry shows either a prompt built from its default name or the custom name
			// itself, as decided in setNameSummary.
			setNameSummary(activity, group, "Player1Name", R.string.player1);
			setNameSummary(activity, group, "Player2Name", R.string.player2);
			setNameSummary(activity, group, "Player3Name", R.string.player3);
			setNameSummary(activity, group, "Player4Name", R.string.player4);
			setNameSummary(activity, group, "Player5Name", R.string.player5);
			setNameSummary(activity, group, "Player6Name", R.string.player6);
			setNameSummary(activity, group, "Player7Name", R.string.player7);
			setNameSummary(activity, group, "labelPresident", R.string.president);
			setNameSummary(activity, group, "labelVicePresident", R.string.vicePresident);
			setNameSummary(activity, group, "labelMinister", R.string.minister);
			setNameSummary(activity, group, "labelSecretary", R.string.secretary);
			setNameSummary(activity, group, "labelConcierge", R.string.concierge);
			setNameSummary(activity, group, "labelWorker", R.string.worker);
			setNameSummary(activity, group, "labelHomeless", R.string.homeless);
			return;
		}
		if ("socialPref".equals(group.getKey())) {
			Preference leaderboardPref = group.findPreference("disableLeaderboard");
			Preference achievementPref = group.findPreference("disableAchievement");
			Preference questAnnouncePref = group.findPreference("disableQuestAnnounce");
			CheckBoxPreference googleAccountPref = (CheckBoxPreference) group.findPreference("shouldUseGoogleAccount");
			Preference debugSocialPref = group.findPreference("debugSocial");
			Preference fixAchievementsPref = group.findPreference("fixAchievements");
			Preference sendDebugPref = group.findPreference("sendDebugData");
			ListPreference topScorePref = (ListPreference) group.findPreference("topScoreNumber");
			Preference playerIconsPref = group.findPreference("showPlayerIcons");
			// When isPlayServicesAvailable is false, the account checkbox and six other entries
			// are removed and setup stops. Removing askShouldUseGoogleAccount is guarded, and a
			// failure there is only logged.
			if (!PresidentAchievements.isPlayServicesAvailable(activity)) {
				group.removePreference(googleAccountPref);
				group.removePreference(leaderboardPref);
				group.removePreference(achievementPref);
				group.removePreference(questAnnouncePref);
				group.removePreference(debugSocialPref);
				group.removePreference(playerIconsPref);
				group.removePreference(topScorePref);
				try {
					group.removePreference(group.findPreference("askShouldUseGoogleAccount"));
				} catch (Exception e) {
					Log.w("PresOptionsUtils", "Cannot remove preferences from social");
				}
				return;
			}
			// Otherwise the placeholder is removed, and seven entries start enabled only if the
			// account checkbox is checked. SocialAccountToggleListener keeps them in step
			// afterwards.
			group.removePreference(group.findPreference("socialDisabledPlaceHolder"));
			googleAccountPref.setOnPreferenceClickListener(new SocialAccountToggleListener(fixAchievementsPref,
					leaderboardPref, achievementPref, questAnnouncePref, sendDebugPref, playerIconsPref, topScorePref));
			fixAchievementsPref.setOnPreferenceClickListener(new FixAchievementsClickListener(activity));
			sendDebugPref.setOnPreferenceClickListener(new SendDebugMailClickListener(activity));
			fixAchievementsPref.setEnabled(googleAccountPref.isChecked());
			questAnnouncePref.setEnabled(googleAccountPref.isChecked());
			leaderboardPref.setEnabled(googleAccountPref.isChecked());
			achievementPref.setEnabled(googleAccountPref.isChecked());
			sendDebugPref.setEnabled(googleAccountPref.isChecked());
			playerIconsPref.setEnabled(googleAccountPref.isChecked());
			topScorePref.setEnabled(googleAccountPref.isChecked());
		}
	}

	/**
	 * Exports the default shared preferences to a fixed relative path on external storage. From
	 * Android M on, a missing write permission triggers a request with code 101 and the method
	 * returns, and onRequestPermissionsResult calls back here once the permission is granted. A
	 * successful run ends in a toast naming the path, and an IOException that escapes is only
	 * logged.
	 */
	public static void exportPreferences(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
			activity.requestPermissions(new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 101);
			return;
		}
		try {
			File dir = IoUtils.getPreferencesFile(activity);
			try {
				// The first attempt copies the stored preferences file. Only if that throws
				// IOException does the code rebuild the XML from the live preferences.
				IoUtils.exportToSdCard(dir.getAbsolutePath(), "PresidentAndr/preferences/settings.xml");
			} catch (IOException e) {
				// Fall back to writing the exported preferences directly on the external storage
				CharSequence content = PreferenceXmlExporter.exportPreferences(PreferenceManager.getDefaultSharedPreferences(activity),
						new String[0]);
				// When there is nothing to write, the original copy error is rethrown and reaches
				// the outer log.
				if (content == null || content.length() == 0) {
					throw e;
				}
				try {
					File externalStorageDirectory = Environment.getExternalStorageDirectory();
					if (externalStorageDirectory.canWrite() && content != null) {
						File file = new File(externalStorageDirectory, "PresidentAndr/preferences/settings.xml");
						// Parent directories are created as needed before the file is written.
						if (!file.getParentFile().exists()) {
							file.getParentFile().mkdirs();
						}
						FileWriter writer = new FileWriter(file);
						try {
							writer.write(content.toString());
						} finally {
							writer.close();
						}
					}
				} catch (IOException e1) {
					// IO errors go up to the outer catch, which logs them and skips the toast.
					// Other exceptions are logged here, and the toast still appears.
					throw e1;
				} catch (Exception e1) {
					Log.e("IOUtils", "Cannot write content to sd", e1);
				}
			}
			Toast.makeText(activity.getApplicationContext(),
					activity.getString(R.string.prefs_exported, "PresidentAndr/preferences/settings.xml"),
					Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			Log.e("Options", "Cannot export preferences", e);
		}
	}

	/**
	 * Reads the exported file back through a SAX parser whose handler writes into the default
	 * shared preferences. Permission requests use code 102 when a restart is wanted and 103
	 * otherwise, so the retry keeps the same flag. A missing or unreadable file ends in the single
	 * catch, which shows the error toast with the exception message.
	 */
	public static void importPreferences(Activity activity, boolean restart) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& activity.checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != 0) {
			activity.requestPermissions(new String[] { "android.permission.READ_EXTERNAL_STORAGE" }, restart ? 102 : 103);
			return;
		}
		try {
			File externalStorageDirectory = Environment.getExternalStorageDirectory();
			if (externalStorageDirectory.canRead()) {
				File file = new File(externalStorageDirectory, "PresidentAndr/preferences/settings.xml");
				if (file.exists()) {
					FileReader reader = new FileReader(file);
					try {
						XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
						// The imported file must not pull in external entities
						xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						xmlReader.setContentHandler(new PreferenceFileXMLHandler(activity,
								PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())));
						xmlReader.parse(new InputSource(reader));
					} finally {
						reader.close();
					}
					Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.prefs_import_ok),
							Toast.LENGTH_SHORT).show();
					// Result 1 tells the caller that opened the options for a result that the
					// settings changed, before the screen restarts.
					if (restart) {
						activity.setResult(1);
						restartActivity(activity);
					}
					return;
				}
			}
			throw new IOException("No pref file to export");
		} catch (Exception e) {
			Toast.makeText(activity.getApplicationContext(),
					activity.getString(R.string.prefs_import_error, e.getMessage()), Toast.LENGTH_SHORT).show();
			Log.e("PresidentPrefs", "Error Importing preferences", e);
		}
	}

	/**
	 * Resumes an export or import after its permission request. Only a first grant result of 0,
	 * which is PERMISSION_GRANTED, reruns the matching call; for example, code 103 reruns
	 * importPreferences without a restart. Returns true when a code was handled, and false for a
	 * denial, empty results or any other code.
	 */
	public static boolean onRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
		if (grantResults.length > 0 && grantResults[0] == 0) {
			switch (requestCode) {
			case 101:
				exportPreferences(activity);
				return true;
			case 102:
				importPreferences(activity, true);
				return true;
			case 103:
				importPreferences(activity, false);
				return true;
			default:
				break;
			}
		}
		return false;
	}

	/**
	 * Enables or disables the three rule entries that depend on allowing equal cards. It is called
	 * at setup and by AllowEqualChangeListener.
	 */
	static void setEqualRulesEnabled(PreferenceGroup group, boolean enabled) {
		group.findPreference("ruleEqualOrPass").setEnabled(enabled);
		group.findPreference("ruleEqualSquizz").setEnabled(enabled);
		group.findPreference("ruleClearTable").setEnabled(enabled);
	}

	/**
	 * Shows the number text as the summary, through a format resource unless summaryResId is -1,
	 * forces a numeric keyboard and keeps the summary updated on changes. For example, a rounds
	 * value of 10 is inserted into the max rounds string.
	 */
	private static void bindNumberSummary(final Context context, PreferenceGroup group, String key,
			final int summaryResId) {
		final EditTextPreference pref = (EditTextPreference) group.findPreference(key);
		if (summaryResId != -1) {
			pref.setSummary(context.getString(summaryResId, pref.getText()));
		} else {
			pref.setSummary(pref.getText());
		}
		pref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				try {
					if (summaryResId != -1) {
						pref.setSummary(context.getString(summaryResId, (String) newValue));
					} else {
						pref.setSummary((String) newValue);
					}
					return true;
				} catch (Exception e) {
					Log.w("PresOptionsUtils", "Cannot get summary pref");
					return false;
				}
			}
		});
	}

	/**
	 * Only attaches the listener, so callers set the first summary themselves. Values not in the
	 * list leave the summary unchanged, but the change is still accepted.
	 */
	private static void bindFormattedListSummary(final Activity activity, final ListPreference pref,
			final int summaryResId) {
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				int index = pref.findIndexOfValue((String) newValue);
				if (index != -1 && index < pref.getEntries().length) {
					pref.setSummary(activity.getString(summaryResId, pref.getEntries()[index]));
				}
				return true;
			}
		});
	}

	/**
	 * Works like the formatted variant but shows the raw entry label, so a value found at index 2
	 * shows entry 2.
	 */
	private static void bindListSummary(final ListPreference pref) {
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				int index = pref.findIndexOfValue((String) newValue);
				if (index != -1 && index < pref.getEntries().length) {
					pref.setSummary(pref.getEntries()[index]);
				}
				return true;
			}
		});
	}

	/**
	 * If the stored text equals the localized default name, the summary becomes a prompt built
	 * from that name. Any other text, including null, is shown as it is.
	 */
	private static void setNameSummary(Context context, PreferenceGroup group, String key, int defaultNameResId) {
		EditTextPreference pref = (EditTextPreference) group.findPreference(key);
		String defaultName = context.getString(defaultNameResId);
		String text = pref.getText();
		if (defaultName.equals(text)) {
			pref.setSummary(context.getString(R.string.pref_change_name_sum, defaultName));
			return;
		}
		pref.setSummary(text);
	}

    /**
     * Restarts by finishing the activity and starting the same intent again, so extras such as the
     * page key survive.
     */
    static void restartActivity(Activity context) {
    	Intent intent = context.getIntent();
    	context.finish();
    	context.startActivity(intent);
    }
    
	
    /**
     * Detaches the click and change listeners from the version, sendMail and locale entries of a
     * group. A null group or a missing key is skipped.
     */
    public static void clearAboutListeners(PreferenceGroup aboutGroup) {
    	clearListener(aboutGroup, "version");
    	clearListener(aboutGroup, "sendMail");
    	clearListener(aboutGroup, "locale");
    }


	private static void clearListener(PreferenceGroup aboutGroup, String key) { // NOPMD
		if (aboutGroup == null) { // NOPMD
			return;
		}
		Preference pref = aboutGroup.findPreference(key);
		if (pref != null) {
			pref.setOnPreferenceChangeListener(null);
			pref.setOnPreferenceClickListener(null);
		}
	}
	

	/**
	 * Tap counter shared with DebugUnlockClickListener. Being static, it lives for the whole
	 * process and is reset only when the about page is set up.
	 */
	public static int debugTapCount;

}
