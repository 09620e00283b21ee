/*
 * Shows the version-notes HTML page bundled in the app assets and, on a first run, uses its own
 * dismissal to offer importing saved statistics and preferences. The constructor checks for backup
 * files and registers itself as dismiss listener only when the IMPORTED preference is unset, the
 * install-days value is not positive and importing is allowed. When it closes, onDismiss sets
 * IMPORTED and either opens ImportDialog or initialises the social layer. ImportDialog reuses the
 * outer dialog as its dismiss listener; its Yes button imports the chosen data and restarts the
 * activity, and its No button ends as the no-backup path does.
 */
package com.mivorix.andr.view.dialog;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valtavik.library.common.ActionUtils;
import com.valtavik.library.view.HtmlDialog;
import com.valtavik.library.view.ModalDialog;
import com.valtavik.library.view.ViewUtils;
import com.mivorix.andr.PresidentActivity;
import com.mivorix.andr.R;
import com.mivorix.andr.async.AdviceTableBuilder;
import com.mivorix.andr.async.IoUtils;
import com.mivorix.andr.prefs.PresOptionsUtils;
import com.mivorix.andr.stats.PresidentStatsActivity;

import java.lang.ref.WeakReference;

/**
 * Popup dialog showing app version and changes
 *
 */
public final class VersionDialog extends HtmlDialog implements DialogInterface.OnDismissListener {

  /**
   * Held weakly so the open dialog does not keep the activity reachable.
   */
  private WeakReference<PresidentActivity> activityRef;
  private boolean hasStats;
  private boolean hasPrefs;

  /**
   * Popup dialog showing app version and changes
   *
   */
  public VersionDialog(PresidentActivity activity, final String folder, final String version, final boolean canImport) {
    super(activity,
            buildUrl(folder, version),
            AdviceTableBuilder.getThemeResId(false),
            true,
            activity.getString(R.string.versionDialog, version)
    );
    activityRef = new WeakReference<>(activity);
    // Both flags are computed once, here, and decide later whether ImportDialog is shown and which
    // choices it offers.
    hasStats = PresidentStatsActivity.hasBackupFile();
    hasPrefs = IoUtils.sdCardFileExists("PresidentAndr/preferences/settings.xml");
    // All of these must hold before the dismiss listener is registered; otherwise closing the
    // dialog triggers no import flow.
    if (!activity.getBooleanPref("IMPORTED", false) && ActionUtils.getInstallDays(activity) <= 0 && canImport) {
      if (hasStats || hasPrefs || ActionUtils.getInstallDays(activity) < 3600000) {
        setOnDismissListener(this);
      }
    }
  }

  /**
   * Building url
   *
   * @param folder Folder
   * @param version Version
   * @return Version URL
   */
  public static String buildUrl(String folder, String version) {
    StringBuilder url = new StringBuilder("file:///android_asset/version/");
    url.append(folder).append("/");
    int index = version.indexOf('.');
    if (index >= 0) {
      index = version.indexOf('.', index + 1);
      if (index > 0) {
        version = version.substring(0, index);
      }
    }
    url.append(version).append("/version.html");
    return url.toString();
  }

  @Override
  public void dismiss() {
    // An IllegalArgumentException thrown by the base dismiss is logged as a warning and not
    // rethrown.
    try {
      super.dismiss();
    }
    catch (IllegalArgumentException e) {
      Log.w("VersionDialog", "Error closing version dialog : " + e.getMessage());
    }
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // This runs for ImportDialog's dismissal as well, since the outer dialog is that dialog's
    // listener; only the branch below is limited to this dialog.
    ViewUtils.clearDialogListeners(dialog);
    System.out.println(">>>> ONNN  DISMISS");
    if (dialog == this) {
      PresidentActivity activity = activityRef.get();
      if (activity != null) {
        // Setting the flag before branching means the first-run import offer is not repeated on
        // later launches, whichever path follows.
        activity.setBooleanPref("IMPORTED", true);
        if (hasStats || hasPrefs) {
          // The outer dialog is passed as the dismiss listener; when ImportDialog closes,
          // onDismiss gets a different dialog and skips this branch.
          ImportDialog importDialog = new ImportDialog(activity, hasPrefs, hasStats, this);
          importDialog.show();
        }
        else {
          activity.setBooleanPref("IMPORTED", true);
          activity.initSocial();
        }
      }
    }
  }

  /**
   * Dialog displayed when import is available
   *
   */
  private static final class ImportDialog extends ModalDialog {

    /**
     * Both references are weak, so get() may return null; every use checks for that.
     */
    private WeakReference<PresidentActivity> activityRef;
    private WeakReference<DialogInterface.OnDismissListener> dismissListenerRef;
    /**
     * The three radio buttons exist only when both kinds of data are present; onPositiveClick
     * reads them only in that same case, so they are never null there.
     */
    private RadioButton bothRadio;
    private RadioButton prefsRadio;
    private RadioButton statsRadio;
    private boolean hasPrefs;
    private boolean hasStats;

    /**
     * Dialog displayed when import is available
     *
     * @param activity Activity
     * @param hasPrefs Has preferences to import
     * @param hasStats Has statistics to import
     */
    public ImportDialog(final PresidentActivity activity, final boolean hasPrefs, final boolean hasStats,
            final DialogInterface.OnDismissListener listener) {
      super(activity, ViewUtils.getSecondaryThemeId());
      this.hasStats = hasStats;
      this.hasPrefs = hasPrefs;
      dismissListenerRef = new WeakReference<>(listener);
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public void show() {
      // Not cancelable, so the user has to answer with one of the two buttons.
      setCancelable(false);
      setOnDismissListener(dismissListenerRef.get());
      setNegativeButton(R.string.no, null);
      if (hasStats && hasPrefs) {
        final RadioGroup group = new RadioGroup(getContext());
        group.setOrientation(RadioGroup.VERTICAL);

        final TextView label = new TextView(getContext());
        label.setText(R.string.savedPrefsAndStats);
        label.setTextColor(ViewUtils.getColorCompat(getContext(), android.R.color.white));
        ViewUtils.setTextAppearanceCompat(label, R.style.TitleTextStyle);
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 15;
        params.topMargin = 10;
        params.bottomMargin = 25;
        group.addView(label, params);

        bothRadio = new RadioButton(getContext());
        bothRadio.setTextColor(ViewUtils.getColorCompat(getContext(), android.R.color.white));
        ViewUtils.setTextAppearanceCompat(bothRadio, R.style.TitleTextStyle);
        bothRadio.setText(getContext().getText(R.string.importBoth));
        params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 15;
        group.addView(bothRadio, params);
        // "Import both" is preselected, so pressing Yes without choosing imports statistics and
        // preferences.
        bothRadio.setChecked(true);

        prefsRadio = new RadioButton(getContext());
        prefsRadio.setText(getContext().getText(R.string.importOnlyPreferences));
        prefsRadio.setTextColor(ViewUtils.getColorCompat(getContext(), android.R.color.white));
        ViewUtils.setTextAppearanceCompat(prefsRadio, R.style.TitleTextStyle);
        params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 15;
        group.addView(prefsRadio, params);

        statsRadio = new RadioButton(getContext());
        statsRadio.setText(getContext().getText(R.string.importOnlyStats));
        statsRadio.setTextColor(ViewUtils.getColorCompat(getContext(), android.R.color.white));
        ViewUtils.setTextAppearanceCompat(statsRadio, R.style.TitleTextStyle);
        params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 15;
        params.bottomMargin = 15;
        group.addView(statsRadio, params);

        setCustomView(group);
      }
      else {
        // With only one kind of data there is no choice to make, so a plain message names it.
        if (hasStats) {
          setMessage(getContext().getText(R.string.savedStats));
        }
        else {
          setMessage(getContext().getText(R.string.savedPrefs));
        }
      }
      setPositiveButton(R.string.yes, null);
      super.show();
    }

    @Override
    protected void onPositiveClick(View anchorView) {
      // Listeners are cleared before cancel() below closes the dialog.
      ViewUtils.clearDialogListeners(this);
      PresidentActivity activity = activityRef.get();
      if (activity != null) {
        if (hasStats && hasPrefs) {
          // "Both" satisfies both checks, so it runs the statistics and the preferences import in
          // turn.
          if (statsRadio.isChecked() || bothRadio.isChecked()) {
            PresidentStatsActivity.importStats(activity, false);
          }
          if (prefsRadio.isChecked() || bothRadio.isChecked()) {
            PresOptionsUtils.importPreferences(activity, false);
          }
          activity.setBooleanPref("IMPORTED", true);
        }
        else if (hasStats) {
          // The IMPORTED flag is not set again on this branch; onDismiss has already set it before
          // this dialog opened.
          PresidentStatsActivity.importStats(activity, false);
        }
        else {
          PresOptionsUtils.importPreferences(activity, false);
          // Only this single-preferences branch reloads preferences before the restart.
          activity.reloadPreferences();
          activity.setBooleanPref("IMPORTED", true);
        }
      }
      // The activity was captured before cancelling, so it can still be restarted after the dialog
      // closes; if it has been collected, nothing was imported and nothing restarts.
      cancel();
      if (activity != null) {
        activity.restartActivity();
      }
    }

    @Override
    protected void onNegativeClick(View anchorView) {
      ViewUtils.clearDialogListeners(this);
      final PresidentActivity activity = activityRef.get();
      // Declining has the same outcome as having nothing to import: the flag is set and the social
      // layer is initialised.
      cancel();
      if (activity != null) {
        activity.setBooleanPref("IMPORTED", true);
        activity.initSocial();
      }
    }
  }
}
