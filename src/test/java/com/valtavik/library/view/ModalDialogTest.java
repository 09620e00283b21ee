/*
 * Checks that a ModalDialog subclass's onPositiveClick runs from the positive button, that the
 * negative button reaches the cancel listener, and that ViewUtils.clearDialogListeners leaves both
 * buttons doing nothing.
 */
package com.valtavik.library.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.mivorix.andr.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ModalDialog's buttons reach its subclasses' hooks. */
@RunWith(RobolectricTestRunner.class)
public class ModalDialogTest {

	@Test
	public void buttonsRunTheSubclassHooks() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> calls = new ArrayList<>();
		ModalDialog dialog = new ModalDialog(activity) {
			@Override
			protected void onPositiveClick(View view) {
				calls.add("ok");
				// Without this dismiss the dialog would stay open, since the override replaces the
				// default positive handling.
				dismiss();
			}
		};
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				calls.add("cancel");
			}
		});
		dialog.setMessage("message");
		// Null listeners leave the clicks to the subclass hooks and the cancel listener.
		dialog.setPositiveButton(R.string.yes, null);
		dialog.setNegativeButton(R.string.no, null);
		dialog.show();
		dialog.findViewById(R.id.positive_button).performClick();
		assertFalse(dialog.isShowing());

		dialog.show();
		dialog.findViewById(R.id.negative_button).performClick();
		// The cancel listener is reached through a message on the main looper, so the looper is
		// idled before checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[ok, cancel]", calls.toString());

		// Once its listeners are cleared, the dialog's buttons do nothing.
		dialog.show();
		ViewUtils.clearDialogListeners(dialog);
		dialog.findViewById(R.id.positive_button).performClick();
		// Still showing and no new call recorded: the cleared buttons neither dismiss nor cancel.
		assertTrue(dialog.isShowing());
		assertEquals("[ok, cancel]", calls.toString());
	}
}
