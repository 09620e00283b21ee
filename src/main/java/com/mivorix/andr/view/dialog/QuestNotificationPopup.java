/*
 * Supplies PopupDialog with the quest notification layout and its close button id. Opening and
 * closing both dismiss the activity's notification, and closing also calls handleQuests(null).
 * Both hooks cast the activity to PresidentActivity.
 */
package com.mivorix.andr.view.dialog;

import com.valtavik.library.common.AbstractGameActivity;
import com.valtavik.library.view.PopupDialog;
import com.mivorix.andr.PresidentActivity;
import com.mivorix.andr.R;

public final class QuestNotificationPopup extends PopupDialog{

	@Override
	protected int getLayoutResId() {
		return R.layout.notification_popup_quest;
	}

	@Override
	protected int getButtonId() {
		return R.id.questNotifClose;
	}

	@Override
	protected void onOpen(AbstractGameActivity activity) {
		((PresidentActivity)activity).dismissNotification();
	}

	@Override
	protected void onClose(AbstractGameActivity activity) {
		((PresidentActivity)activity).dismissNotification();
		((PresidentActivity)activity).handleQuests(null);
	}

	public QuestNotificationPopup(PresidentActivity activity) {
		super(activity);
	}
}
