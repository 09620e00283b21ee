/*
 * Base activity for the game screens that ties each lifecycle callback to the ad manager and the
 * game tracker, and applies the stored language, fullscreen and orientation choices on every
 * start. Typed preference reads and writes all go through one cached SharedPreferences, filled
 * lazily by getPreferences() and dropped in onStop(), so values are reread once the activity comes
 * back. It also hands out the save and stats databases, reopened on each request under the
 * activity lock. Access to the application-wide achievements helper goes through getSocialHelper,
 * which can create it on demand.
 */
package com.mivorix.andr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

import com.valtavik.library.common.AbstractGameActivity;
import com.valtavik.library.common.ads.AdManager;
import com.valtavik.library.common.tracking.CommonComponent;
import com.valtavik.president.ctrl.PresidentSearchNode;
import com.valtavik.president.util.debug.DebugConfig;
import com.mivorix.andr.async.FeedbackUtils;
import com.mivorix.andr.async.GameStorage;
import com.mivorix.andr.prefs.PresOptionsUtils;
import com.mivorix.andr.social.PresidentAchievements;
import com.mivorix.andr.stats.PresidentStatsActivity;
import com.mivorix.andr.stats.PresidentStatsDb;
import com.mivorix.andr.storage.GameSaveDb;

import java.util.Locale;

public abstract class AbstractPresidentActivity extends AbstractGameActivity {

    /**
     * Created lazily by getSaveDb() and reused until it reports closed or releaseSaveDb() drops
     * it.
     */
    private GameSaveDb saveDb;

    /**
     * Declared as PresidentSearchNode but filled by getStatsDb() with a PresidentStatsDb.
     */
    private PresidentSearchNode statsDb;

    /**
     * Null until first use and again after onStop(); every pref getter and setter reaches it
     * through getPreferences(), which refills it.
     */
    private SharedPreferences cachedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the title bar; a null window background leaves all drawing to the content views.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(null);
        DebugConfig.log = false;
        AdManager.restoreCounters(this);
        AdManager.onActivityCreate(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getGameTracker().pause();
        AdManager.onActivityPause(this);
        AdManager.moveAds(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdManager.onActivityDestroy(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.onActivityResume(this);
        getGameTracker().resume();
    }

    @Override
    public void restartActivity() {
        AdManager.resetBannerTime();
        super.restartActivity();
    }

    @Override
    protected void onStart() {
        super.onStart();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final Configuration config = getBaseContext().getResources().getConfiguration();

        // Stored values are "fr" and "en"; anything else, including the "-" default, uses
        // the device locale.
        final String lang = prefs.getString("locale", "-");
        Locale locale = null;
        if ("fr".equals(lang)) {
            locale = Locale.FRENCH;
        } else if ("en".equals(lang)) {
            locale = Locale.ENGLISH;
        } else {
            locale = Resources.getSystem().getConfiguration().locale;
        }

        // Only a language change triggers an update: with a French device and stored "fr" nothing
        // happens, while stored "en" on that device sets the default locale and rewrites the base
        // context's configuration so later resource lookups use English.
        if (locale != null && !config.locale.getLanguage().equals(locale.getLanguage())) {
            Locale.setDefault(locale);
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }

        AdManager.onActivityStart(this);

        // Read through the cached preferences; when the option is off the force-not-fullscreen
        // flag keeps the window out of fullscreen.
        if (getBooleanPref("fullscreen", false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        applyOrientationPreference();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AdManager.onActivityStop(this);
        // Dropping the cache makes the next getPreferences() reread them, so changes made while
        // stopped are seen.
        cachedPreferences = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each handler returns true when it owns the request code; the first one that does ends
        // the chain, and only unclaimed results reach the superclass.
        if (PresOptionsUtils.onRequestPermissionsResult(this, requestCode, grantResults)) {
            return;
        } else if (PresidentStatsActivity.handlePermissionResult(this, requestCode, grantResults)) {
            return;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void handleVersion(boolean isVersionNew) {
    }

    @Override
    public final SharedPreferences reloadPreferences() {
        cachedPreferences = PreferenceManager.getDefaultSharedPreferences(getPresidentApplication());
        return cachedPreferences;
    }

    @Override
    public final SharedPreferences getPreferences() {
        if (cachedPreferences == null) {
            return reloadPreferences();
        }
        return cachedPreferences;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing false keeps a result from creating the achievements helper; results are
        // forwarded only to one that already exists.
        PresidentAchievements helper = getSocialHelper(false);
        if (helper != null) {
            helper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final boolean getBooleanPref(final String key, final boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    @Override
    protected final String getShareUrl() {
        return "http://www.facebook.com/examplecardgame";
    }

    @Override
    protected final String getMoreGamesUrl() {
        return "https://plus.google.com/u/0/100000000000000000000/posts?ppaa=true";
    }

    @Override
    public final int getIntPref(String key) {
        try {
            // SharedPreferences throws ClassCastException when the key holds another type; that
            // and any other failure give 0, the same as a missing key.
            return getPreferences().getInt(key, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public final long getLongPref(String key) {
        try {
            // A missing key and a failed read both give -1.
            return getPreferences().getLong(key, -1);
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public final void setIntPref(String key, int value) {
        final SharedPreferences.Editor edit = getPreferences().edit();
        edit.putInt(key, value);
        // commit() writes synchronously on the calling thread; its boolean result is not checked.
        edit.commit();
    }

    @Override
    public final void setLongPref(String key, long value) {
        final SharedPreferences.Editor edit = getPreferences().edit();
        edit.putLong(key, value);
        edit.commit();
    }

    @Override
    public final void setBooleanPref(String key, boolean value) {
        final SharedPreferences.Editor edit = getPreferences().edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    @Override
    public final void setStringPref(String key, String value) {
        final SharedPreferences.Editor edit = getPreferences().edit();
        edit.putString(key, value);
        edit.commit();
    }

    public final AbstractPresidentApplication getPresidentApplication() {
        // The cast holds only when the application class extends AbstractPresidentApplication.
        return (AbstractPresidentApplication) super.getApplicationContext();
    }

    @Override
    public final String getRateUrl() {
        return GameStorage.getStoreUrl(this);
    }

    @Override
    public final CharSequence getDebugInfoText() {
        final StringBuilder sb = new StringBuilder(1000);
        FeedbackUtils.appendDebugInfo(this, sb);
        return sb;
    }

    public final CommonComponent getGameTracker() {
        return getPresidentApplication().getComponent();
    }

    /**
     * @return the saveDb
     */
    public final synchronized GameSaveDb getSaveDb() {
        // A fresh db replaces one that is missing or closed; open() runs on every call, so each
        // caller gets an opened db.
        if (saveDb == null || saveDb.isClosed()) {
            saveDb = new GameSaveDb(this);
        }
        saveDb.open();
        return saveDb;
    }

    /**
     * Closes and forgets the db so the next getSaveDb() builds a new one; does nothing when none
     * is held.
     */
    public final synchronized void releaseSaveDb() {
        if (saveDb != null) {
            saveDb.close();
            saveDb = null;
        }
    }

    public final synchronized PresidentSearchNode getStatsDb() {
        // A new stats db replaces one that reports isClosed(). open() runs on every call.
        if (statsDb == null || statsDb.isClosed()) {
            statsDb = new PresidentStatsDb(this);
        }
        statsDb.open();
        return statsDb;
    }

    /**
     * @return the achievements
     */
    public final PresidentAchievements getSocial() {
        return getSocialHelper(true);
    }

    /**
     * @param create
     *            whether to create the achievements helper when there is none yet
     * @return the achievements
     */
    public final PresidentAchievements getSocialHelper(boolean create) {
        // Creates only when asked and none exists yet. The helper lives on the application, so
        // every activity sees the same one, and it stays null if creation failed.
        if (getPresidentApplication().getAchievements() == null && create) {
            getPresidentApplication().connectAchievements(this);
        }
        return getPresidentApplication().getAchievements();
    }

}
