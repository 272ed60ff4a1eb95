package com.syvavo.livewallpaper.scenario;

import android.content.Context;

import com.syvavo.livewallpaper.db.HomeAppDB;
import com.syvavo.livewallpaper.utils.GraphicUtil;

/**
 * Runs one schedule: apply it to its layer, post the notification, then record it in the local DB.
 */
public class ScenarioController$ScheduleRunnable implements Runnable {

    public ScenarioController$ScheduleRunnable(ScenarioController controller, Context aContext, Schedule aSchedule) {
        this.controller = controller;
        schedule = null;
        schedule = aSchedule;
    }

    @Override
    public void run() {
        try {
            // Apply task
            AbstractLayer layer = controller.scenario.findLayer(schedule.getLayer());
            schedule.applyLayer(layer);
            // Post notification
            GraphicUtil.postNotification(controller.context, schedule.getNotification(),
                    controller.scenario.getName());
            // Update local DB
            HomeAppDB helper = new HomeAppDB(controller.context);
            helper.open();
            helper.saveSchedule(schedule.getAction(), schedule.getTimestamp(),
                    schedule.getDelay(), schedule.getLayer());
            helper.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    final ScenarioController controller;
    private Schedule schedule;
}
