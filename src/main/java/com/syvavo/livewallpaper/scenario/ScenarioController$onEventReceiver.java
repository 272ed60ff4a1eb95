package com.syvavo.livewallpaper.scenario;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvavo.livewallpaper.task.ScheduleTimerTask;

import org.json.JSONObject;

/**
 * Receives the schedules that Scheduler.schedule() broadcasts as "com.homeapp.event.child" (the
 * JSON of Schedule.toJson() in "parameters") and hands each to the controller, which runs it when
 * due like the scenario's own schedules.
 */
public class ScenarioController$onEventReceiver extends BroadcastReceiver {

    public ScenarioController$onEventReceiver(ScenarioController controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            JSONObject json = new JSONObject(intent.getStringExtra("parameters"));
            // The label does not travel with the broadcast.
            Schedule schedule = new Schedule(controller.context, json.getInt("action"), "",
                    json.getLong("timestamp"), json.getLong("when"), json.getString("layer"),
                    json.getString("notification"), json.getString("clazz"),
                    new JSONObject(json.getString("parameters")));
            controller.addScheduleTask(new ScheduleTimerTask(schedule,
                    new ScenarioController$ScheduleRunnable(controller, controller.context, schedule)));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    final ScenarioController controller;
}
