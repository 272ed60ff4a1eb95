package com.syvavo.livewallpaper.scenario;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.syvavo.livewallpaper.service.NotificationListener;

/**
 * Passes every message bundle to controller.handleBundle(). The base controller ignores it;
 * ScenarioSettingController sends it to its scenario.
 */
public class ScenarioController$RendererNotificationListener implements NotificationListener {
    @Override
    public void onMessage(Context context, Bundle data) {
        Log.d(ScenarioController.tag, "RendererNotificationListener onMessage");
        controller.handleBundle(context, data);
    }

    public ScenarioController$RendererNotificationListener(ScenarioController controller) {
        this.controller = controller;
    }

	@Override
	public void onReset(Context context) {
	}

	@Override
	public void onIncoming(Context context, String number) {
	}
    final ScenarioController controller;
}
