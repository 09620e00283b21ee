/*
 * Turns each key in an Advice object's list into a row of a TableLayout, looking the key up by
 * reflection among the app's string resources. Any extra separator-delimited parts of the key are
 * added to the same row as plain text cells. It also picks a platform theme resource from the API
 * level and a fullscreen flag. Both methods are static and keep no state.
 */
package com.mivorix.andr.async;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valtavik.library.view.ViewUtils;
import com.valtavik.president.model.Advice;
import com.mivorix.andr.R;

import java.lang.reflect.Field;

/**
 * Utilities methods for views/activities.
 */
public final class AdviceTableBuilder
{
    /**
     * Adds one row per advice entry to parent and does nothing when advice or activity is null;
     * parent must be non-null once an entry resolves. Each entry is handled in its own try, so a
     * key with no matching string resource is only logged and the remaining entries are still
     * shown.
     */
    public static void populateAdviceTable(final Activity activity, final Advice advice, final TableLayout parent)
    {
        if ((advice != null) && (activity != null))
        {
            final int size = advice.getAdviceList().size();
            for (int i = 0; i < size; ++i)
            {
                String advKey = (String) advice.getAdviceList().get(i);
                String[] advAddKeys = null;
                // An entry made of a key followed by SEPARATOR and extra values is split so the
                // first part stays the resource key and the rest become literal cells; for
                // example, an entry with three parts gives a key plus a two-element advAddKeys.
                if (advKey.indexOf(Advice.SEPARATOR) != -1)
                {
                    final String[] advKeys = advKey.split(Advice.SEPARATOR);
                    advKey = advKeys[0];
                    advAddKeys = new String[advKeys.length - 1];
                    for (int k = 1; k < advKeys.length; ++k)
                    {
                        advAddKeys[k - 1] = advKeys[k];
                    }
                }
                try
                {
                    // The key must match a field name of R.string exactly; getField throws for an
                    // unknown name, which ends up in the catch below.
                    final Field fStr = R.string.class.getField(advKey);
                    if (fStr != null)
                    {
                        // R.string fields are static, so get(null) reads the resource id that
                        // getString then resolves.
                        final int key = ((Integer) fStr.get(null)).intValue();
                        final TableRow row = new TableRow(activity);
                        row.setGravity(Gravity.CENTER_HORIZONTAL);
                        row.setTag("PresScorePanel");
                        row.setPadding(ViewUtils.dpToPx(activity, 10), 0, ViewUtils.dpToPx(activity, 10), 0);
                        TextView tv = new TextView(activity);
                        tv.setText(activity.getString(key));
                        ViewUtils.setTextAppearanceCompat(tv, R.style.ScorePointsAdvicesStyle);
                        tv.setTextColor(ViewUtils.getColorCompat(activity, R.color.Black));
                        final TableRow.LayoutParams scoreParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Only the first cell gets the 20dp right margin, which separates the
                        // translated advice from the extra values after it.
                        scoreParams.rightMargin = ViewUtils.dpToPx(activity, 20);
                        tv.setLayoutParams(scoreParams);
                        row.addView(tv);
                        if (advAddKeys != null)
                        {
                            for (final String advAddKey : advAddKeys)
                            {
                                tv = new TextView(activity);
                                tv.setText(advAddKey);
                                ViewUtils.setTextAppearanceCompat(tv, R.style.ScorePointsAdvicesStyle);
                                tv.setTextColor(ViewUtils.getColorCompat(activity, R.color.Black));
                                tv.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                                row.addView(tv);
                            }
                        }
                        // The row is attached only after all of its cells are built, so a failure
                        // earlier in this entry leaves parent unchanged.
                        parent.addView(row, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                }
                catch (final Exception e)
                {
                    Log.e("PresViewUtils", "Error getting advice keys", e);
                }
            }
        }
    }

    /**
     * Returns a light theme with no title or action bar: the older Theme_Light variants below
     * HONEYCOMB (API 11) and the Holo variants from it on, each in a fullscreen or windowed form.
     */
    public static int getThemeResId(final boolean fullscreen)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            if (fullscreen)
            {
                return android.R.style.Theme_Light_NoTitleBar_Fullscreen;
            }
            else
            {
                return android.R.style.Theme_Light_NoTitleBar;
            }
        }
        else
        {
            if (fullscreen)
            {
                return android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen;
            }
            else
            {
                return android.R.style.Theme_Holo_Light_NoActionBar;
            }
        }
    }
}
