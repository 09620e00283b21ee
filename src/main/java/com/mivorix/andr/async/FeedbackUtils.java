/*
 * Collects user feedback and sends it by email. showCommentDialog shows a modal dialog with a text
 * box, and the listener on its email button builds a message from the comment, the game log, the
 * point history and device details, then opens a chooser for an ACTION_SEND intent.
 * appendDebugInfo writes the build, preference and display details, and uses getVersionName and
 * getVersionCode for the app version. The listener holds the activity, controller, text box and
 * dialog through weak references, so a click after any of them has been collected stops early.
 */
package com.mivorix.andr.async;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.valtavik.library.common.gapi.GameServicesHelper;
import com.valtavik.library.common.ads.AdManager;
import com.valtavik.library.view.ModalDialog;
import com.valtavik.library.view.ViewUtils;
import com.valtavik.president.ctrl.PresidentGameCtrl;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.mivorix.andr.AbstractPresidentApplication;
import com.mivorix.andr.R;
import com.mivorix.andr.social.PresidentAchievements;

import java.lang.ref.WeakReference;

public final class FeedbackUtils
{
    /**
     * Both buttons clear the dialog's listeners when clicked; cancel does nothing else, while the
     * email button goes on to CommentSendListener to build and send the message.
     */
    public static void showCommentDialog(final Activity activity, final PresidentGameCtrl ctrl)
    {
        final ModalDialog dialog = new ModalDialog(activity, ViewUtils.getPrimaryThemeId(), false);
        dialog.init();
        dialog.setTitle(R.string.addCommentTitle);
        dialog.setMessage(R.string.addCommentMessage);
        final EditText comment = new EditText(activity);
        // Four lines tall with gravity at the top, so the text starts in the upper left corner as
        // in a multi-line comment box.
        comment.setLines(4);
        comment.setGravity(Gravity.TOP);
        dialog.setCustomView(comment);
        dialog.setPositiveButton(R.string.email, new CommentSendListener(activity, dialog, comment, ctrl));
        dialog.setNegativeButton(R.string.cancel, new OnClickListener()
        {
            @Override
            public final void onClick(final View v)
            {
                ViewUtils.clearDialogListeners(dialog);
            }
        });
        dialog.show();
    }

    /**
     * Appends a block framed by dashed lines to sb. The header gives the app name, the version
     * name, _B and the version code, then the two ad counters joined by &, for example "Name -
     * 1.2_B34 -- 5&12--". Device, preference, Play Services and display lines follow.
     */
    public static void appendDebugInfo(final Activity activity, final StringBuilder sb)
    {
        sb.append("\n\n-------------------------------------------------\n\n");
        sb.append(activity.getString(R.string.app_name));
        sb.append(" - ");
        sb.append(getVersionName(activity));
        sb.append("_B");
        sb.append(getVersionCode(activity));
        sb.append(" -- ");
        sb.append(AdManager.getInterstitialCounter());
        sb.append("&");
        sb.append(AdManager.getLaunchCounter());
        sb.append("--\n");
        sb.append("Android version : ");
        sb.append(Build.VERSION.SDK_INT);
        sb.append("\n");
        sb.append("Version release : ");
        sb.append(Build.VERSION.RELEASE);
        sb.append("\n");
        sb.append("Manufacturer : ");
        sb.append(Build.MANUFACTURER);
        sb.append("\n");
        sb.append("Device : ");
        sb.append(Build.DEVICE);
        sb.append(" -\n");
        sb.append("Model : ");
        sb.append(Build.MODEL);
        sb.append("\n");

        sb.append("Long : ");
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        // A stored -1 means no value yet. On the first call the current time is saved with a
        // synchronous commit, so every later report repeats that same value.
        long lInstall = prefs.getLong("installValue", -1L);
        if (lInstall == -1L)
        {
            lInstall = System.currentTimeMillis();
            final SharedPreferences.Editor e = prefs.edit();
            e.putLong("installValue", lInstall);
            e.commit();
        }
        sb.append(lInstall);
        sb.append("\n");

        final SharedPreferences lprefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        sb.append("AlwaysPlayButton : ");
        // These keys are read with defaults, so a preference that was never set is reported as
        // false or 0.
        sb.append(lprefs.getBoolean("IHMAlwaysClickOnPlay", false));
        sb.append("\n");
        sb.append("Rep : ");
        sb.append(lprefs.getInt("numReplays", 0));
        sb.append("\n");
        sb.append("ShowCards : ");
        sb.append(lprefs.getBoolean("debugOpponents", false));
        sb.append("\n");

        final Display dis = activity.getWindowManager().getDefaultDisplay();
        final Point size = ViewUtils.getDisplaySizeCompat(dis);
        sb.append("P-ID : ");
        sb.append(Build.ID);
        sb.append("\n");
        sb.append("Display : ");
        sb.append(size.x);
        sb.append("x");
        sb.append(size.y);
        sb.append("\n");
        // The value stays -999 when the availability check throws. Throwable is caught, so errors
        // as well as exceptions are covered and the report still completes.
        int googlePlayServices = -999;
        try
        {
            googlePlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity.getApplicationContext());
        }
        catch (final Throwable t)
        {
            googlePlayServices = -999;
        }
        sb.append("PlayServicesAvailability : ");
        sb.append(googlePlayServices);
        sb.append("\n");
        // Achievement lines are added only when the application object is an
        // AbstractPresidentApplication whose achievements are not null; any failure here just
        // leaves these two lines out.
        if (activity.getApplicationContext() instanceof AbstractPresidentApplication)
        {
            try
            {
                final PresidentAchievements achiev = ((AbstractPresidentApplication) activity.getApplicationContext()).getAchievements();
                if (achiev != null)
                {
                    sb.append("G_Games_Avail : ");
                    sb.append(achiev.checkPlayServices());
                    sb.append("\n");
                    sb.append("GPlay Version : ");
                    sb.append(GameServicesHelper.getGooglePlayServicesVersion());
                    sb.append("\n");
                }
            }
            catch (final Throwable t)
            {
                // Optional information, skipped on failure
            }
        }
        // The density values come from the same default display that gave the size above.
        final DisplayMetrics metrics = new DisplayMetrics();
        dis.getMetrics(metrics);
        sb.append("Density ");
        sb.append(metrics.density);
        sb.append("\n");
        sb.append("Density dpi ");
        sb.append(metrics.densityDpi);
        sb.append("\n");

        sb.append("\n\n-------------------------------------------------\n");
    }

    /**
     * Returns the manifest versionName, or an empty string after logging when the package lookup
     * fails.
     */
    public static String getVersionName(final Activity activity)
    {
        try
        {
            final String pkg = activity.getPackageName();
            final PackageInfo info = activity.getPackageManager().getPackageInfo(pkg, 0);
            return info.versionName;
        }
        catch (final PackageManager.NameNotFoundException e)
        {
            Log.e("Belote", "Cannot get application version : " + e.getMessage());
        }
        return "";
    }

    /**
     * Returns the manifest versionCode, or -1 after logging when the package lookup fails.
     */
    public static int getVersionCode(final Activity activity)
    {
        try
        {
            final String pkg = activity.getPackageName();
            final PackageInfo info = activity.getPackageManager().getPackageInfo(pkg, 0);
            return info.versionCode;
        }
        catch (final PackageManager.NameNotFoundException e)
        {
            Log.e("Belote", "Cannot get application version : " + e.getMessage());
        }
        return -1;
    }

    /**
     * Weak references keep this button listener from holding the activity, the game controller and
     * the dialog's views in memory.
     */
    private static final class CommentSendListener implements OnClickListener
    {
        private WeakReference<Activity>            activityRef;
        private WeakReference<PresidentGameCtrl>   ctrlRef;
        private WeakReference<EditText>            textRef;
        private WeakReference<ModalDialog>         dialogRef;

        public CommentSendListener(final Activity activity, final ModalDialog dialog,
                final EditText text, final PresidentGameCtrl ctrl)
        {
            this.activityRef = new WeakReference<Activity>(activity);
            this.ctrlRef = new WeakReference<PresidentGameCtrl>(ctrl);
            this.textRef = new WeakReference<EditText>(text);
            this.dialogRef = new WeakReference<ModalDialog>(dialog);
        }

        @Override
        public final void onClick(final View v)
        {
            // Without the activity or the controller nothing happens at all, not even the clearing
            // of the dialog's listeners.
            final Activity activity = this.activityRef.get();
            final PresidentGameCtrl ctrl = this.ctrlRef.get();
            if ((ctrl == null) || (activity == null))
                return;
            final EditText textView = this.textRef.get();
            final ModalDialog currentDialog = this.dialogRef.get();
            if (currentDialog != null)
            {
                ViewUtils.clearDialogListeners(currentDialog);
            }
            // The dialog's listeners are cleared before the text is checked, so they are cleared
            // even when the text box is gone or the comment turns out to be empty.
            if (textView == null)
                return;
            final String strComment = textView.getText().toString();
            if (TextUtils.isEmpty(textView.getText()))
            {
                Toast.makeText(activity,
                        activity.getString(R.string.messageNotSentBecauseEmpty), Toast.LENGTH_SHORT).show();
                return;
            }
            // A single timestamp is used for both the mail subject and the game log in the body,
            // so the two can be matched.
            final long ts = System.currentTimeMillis();
            final Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("plain/text");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@support.example" });
            sendIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    (CharSequence) new StringBuilder(20).append(activity.getString(R.string.app_name)).append(" - ").append(ts));
            final StringBuilder commentBuilder = new StringBuilder(500);
            commentBuilder.append(activity.getString(R.string.addComment));
            commentBuilder.append("\n");
            commentBuilder.append(strComment);
            commentBuilder.append("\n\n");
            // The body is built in this order: the addComment label, the user's comment, the game
            // log, then either the point history or a --Debug-- marker for debug games, and
            // finally the appendDebugInfo block.
            ctrl.getGameContext().appendGameLog(ts, commentBuilder, ctrl.getPointManager());
            if (!ctrl.isDebugGame())
            {
                ctrl.getPointManager().appendHistory(commentBuilder);
            }
            else
            {
                commentBuilder.append("--Debug--");
            }
            commentBuilder.append("\n");
            appendDebugInfo(activity, commentBuilder);
            sendIntent.putExtra(Intent.EXTRA_TEXT, (CharSequence) commentBuilder);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A chooser, titled with the pref_debug_send_mail string, lets the user pick the app
            // that sends the mail.
            activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.pref_debug_send_mail)));
        }
    }
}
