package com.syvavo.livewallpaper.task;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;

public class ScenarioValidatorTask extends AsyncTask {
	private ArrayList tasks = null;
	private int count = 0;

	public ScenarioValidatorTask(ArrayList tasks) {
		this.tasks = tasks;
		this.count = 0;
	}

	protected Void validateTasks(Void... voids) {
		// When the time is on or over the deadline then it should execute now.
		try {
			Calendar.getInstance().getTime();
			for (Object o : tasks) {
				// Only validate the scenario schedule if it is active
				ScheduleTimerTask sTimerTask = (ScheduleTimerTask) o;
				
				if (!sTimerTask.getSchedule().isActive()) {
					// If not active then loop again
					continue;
				}
				
				if (sTimerTask.isExecuted()) {
					// Is executed, check if it is over
					if (sTimerTask.isOver()) {
						// Increase the number of scenarios that are over
						count += 1;
					}
				} else {
					// The task is not executed. Execute it on a separate thread.
					new Thread(sTimerTask).start();
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		return null;
	}
	@Override
	protected Object doInBackground(Object... params) {
		return validateTasks();
	}
}
