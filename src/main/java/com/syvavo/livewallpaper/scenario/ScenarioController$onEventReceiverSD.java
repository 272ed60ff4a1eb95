package com.syvavo.livewallpaper.scenario;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * When the SD card is mounted, the external scenario, layer and bitmap files can be read again:
 * the scene is rebuilt from them.
 */
public class ScenarioController$onEventReceiverSD extends BroadcastReceiver {

    public ScenarioController$onEventReceiverSD(ScenarioController controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        controller.notifySceneDestroyed();
    }

    final ScenarioController controller;
}
