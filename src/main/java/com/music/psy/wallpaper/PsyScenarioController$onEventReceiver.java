package com.music.psy.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards preferences-changed broadcasts to its controller.
 */
public class PsyScenarioController$onEventReceiver extends BroadcastReceiver {

	final PsyScenarioController owner;

	public PsyScenarioController$onEventReceiver(PsyScenarioController controller) {
		owner = controller;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// The action is matched ignoring case, and other actions are ignored.
		if (action.equalsIgnoreCase("com.syvavo.event.preferences")) {
			owner.registerNotificationServices();
		}
	}
}
