/*
 * Shows a short popup notification with an optional image and a text over the activity window, and
 * can close it by itself after a delay. showMessage fills the popup's views, displays it through
 * the base PopupDialog and posts a DismissRunnable to the activity's UI handler. The runnable and
 * the close paths share the dismissed flag and the showId counter, so a delayed close only affects
 * the message it was posted for.
 */
package com.mivorix.andr.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavik.library.view.PopupDialog;
import com.mivorix.andr.PresidentActivity;
import com.mivorix.andr.R;

import java.lang.ref.WeakReference;

public final class IngameNotification extends PopupDialog<PresidentActivity> {

    /**
     * Set by dismiss and cleared by showMessage; a pending DismissRunnable checks it and does
     * nothing once the popup was already closed.
     */
    protected boolean dismissed;

    /**
     * Incremented by every showMessage: the first message gets 1 and the second gets 2, so a
     * runnable posted with 1 that fires after the second show sees 2 and skips.
     */
    private int showId;

    public IngameNotification(PresidentActivity context) {
        super(context);
    }

    public final void showMessage(int imageResId, CharSequence text, int duration) {
        // -1 keeps whatever image the layout already shows.
        if (imageResId != -1) {
            ((ImageView) getContentView().findViewById(R.id.image)).setImageResource(imageResId);
        }

        ((TextView) getContentView().findViewById(R.id.text)).setText(text);

        PresidentActivity activity = this.activityRef.get();
        // Calls the base implementation directly, because this class's own showAtAnchor override
        // is empty; the content view serves as anchor when the activity has been collected.
        super.showAtAnchor(activity != null ? activity.getWindow().getDecorView() : getContentView());
        dismissed = false;
        // Incremented before the runnable is built so the runnable captures this show's id.
        showId++;
        // A zero or negative duration, or a missing activity, leaves the popup open until it is
        // closed some other way.
        if (activity != null && duration > 0) {
            activity.getUiHandler().postDelayed(new DismissRunnable(this), duration);
        }
    }

    @Override
    public final void dismiss() {
        this.dismissed = true;
        super.dismiss();
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.ingame_toast;
    }

    /**
     * Empty, so the popup is displayed only through the super call in showMessage.
     */
    @Override
    protected final void showAtAnchor(View anchor) {
    }

    @Override
    protected final void onClose(PresidentActivity activity) {
        // NOP
    }

    @Override
    protected final int getButtonId() {
        return R.id.ingameCloseNotif;
    }

    /**
     * Whenever the base calls onOpen, the popup closes itself, which also sets dismissed for any
     * pending runnable.
     */
    @Override
    protected final void onOpen(PresidentActivity activity) {
        this.dismiss();
    }

    /**
     * Holds the notification weakly so a delayed post does not keep it alive, and keeps the showId
     * that was current when it was posted.
     */
    private static final class DismissRunnable implements Runnable {
        private WeakReference<IngameNotification> ref;
        private final int showId;

        public DismissRunnable(IngameNotification view) {
            this.ref = new WeakReference<IngameNotification>(view);
            this.showId = view.showId;
        }

        /*
         * (non-Javadoc)
         *
         * @see java.lang.Runnable#run()
         */
        @Override
        public final void run() {
            IngameNotification notification = this.ref.get();
            // Skips the dismiss if the close button already closed the notification, or if a newer
            // message has been shown since this one was posted.
            if (notification != null && !notification.dismissed && notification.showId == this.showId) {
                notification.dismiss();
            }
        }
    }
}
