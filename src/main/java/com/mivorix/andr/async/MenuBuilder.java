/*
 * Fills a menu container with three white, focusable entries for going home, opening options and
 * sending a report, but only when renderMode is 1; any other mode adds nothing. Clicking an entry
 * runs an ActivityTask subclass that casts its activity to PresidentActivity and calls the
 * matching handler.
 */
package com.mivorix.andr.async;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtavik.library.common.ActivityTask;
import com.valtavik.library.view.ViewUtils;
import com.mivorix.andr.PresidentActivity;
import com.mivorix.andr.R;

public final class MenuBuilder
{
    public static void addMenuButtons(final PresidentActivity activity, final ViewGroup menuContainer, final int renderMode)
    {
        if (renderMode == 1)
        {
            TextView btn = activity.createMenuItem(R.string.goToHome, new GoHomeAction(activity));
            btn.setTextColor(ViewUtils.getColorCompat(activity, R.color.White));
            btn.setFocusable(true);
            menuContainer.addView(btn);
            // Focus goes to the first entry, so key navigation starts on the home entry.
            btn.requestFocus();

            btn = activity.createMenuItem(R.string.options, new OptionsAction(activity));
            btn.setTextColor(ViewUtils.getColorCompat(activity, R.color.White));
            btn.setFocusable(true);
            menuContainer.addView(btn);

            btn = activity.createMenuItem(R.string.sendReport, new SendReportAction(activity));
            btn.setTextColor(ViewUtils.getColorCompat(activity, R.color.White));
            btn.setFocusable(true);
            menuContainer.addView(btn);
        }
    }

    private static final class GoHomeAction extends ActivityTask
    {
        public GoHomeAction(final PresidentActivity activity)
        {
            super(activity);
        }

        /**
         * runTask receives its activity from ActivityTask; the cast expects the PresidentActivity
         * given to the constructor, and handleGoBack is passed a null view.
         */
        @Override
        protected final void runTask(final Activity activity)
        {
            ((PresidentActivity) activity).handleGoBack(null);
        }
    }

    private static final class OptionsAction extends ActivityTask
    {
        public OptionsAction(final PresidentActivity activity)
        {
            super(activity);
        }

        /**
         * Opens the options through handleOptions, which is also passed a null view.
         */
        @Override
        protected final void runTask(final Activity activity)
        {
            ((PresidentActivity) activity).handleOptions(null);
        }
    }

    private static final class SendReportAction extends ActivityTask
    {
        public SendReportAction(final PresidentActivity activity)
        {
            super(activity);
        }

        /**
         * Sending a report calls exportGame on the activity, which takes no view argument.
         */
        @Override
        protected final void runTask(final Activity activity)
        {
            ((PresidentActivity) activity).exportGame();
        }
    }
}
