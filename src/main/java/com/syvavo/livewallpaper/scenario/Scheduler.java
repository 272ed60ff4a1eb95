/*
 * A process-wide singleton that turns a schedule request into a Schedule and broadcasts its JSON
 * locally as com.homeapp.event.child, where the controller's onEventReceiver rebuilds it and adds
 * it to its task list. The Schedule is built first, so a bad task class throws a JSONException to
 * the caller before anything is sent.
 */
package com.syvavo.livewallpaper.scenario;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import android.support.v4.content.LocalBroadcastManager;

public class Scheduler {

    private ScenarioController controller = null;

    private static final Scheduler instance = new Scheduler();

    private Scheduler() {
    }

    public static Scheduler getInstance() {
        return instance;
    }

    public void setController(ScenarioController aController) {
        // Only the latest controller is kept.
        controller = aController;
    }

    public void schedule(Context context, int action, String label,
            long timestamp, long delay, String layer, String notification,
            String taskClass, JSONObject parameters) throws JSONException {
        Schedule schedule = new Schedule(context, action, label, timestamp,
                delay, layer, notification, taskClass, parameters);

        Intent intent = new Intent("com.homeapp.event.child");
        intent.putExtra("parameters", schedule.toJson());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
