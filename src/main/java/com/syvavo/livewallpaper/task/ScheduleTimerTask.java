package com.syvavo.livewallpaper.task;

import com.syvavo.livewallpaper.scenario.Schedule;

import java.util.TimerTask;

/**
 * Runs the runnable of one schedule once. ScenarioValidatorTask starts it when the schedule is
 * active and it has not run yet.
 */
public class ScheduleTimerTask extends TimerTask {
	private Schedule schedule = null;
	private Runnable runnable = null;
	private boolean executed = false;
	private boolean over = false;

	public ScheduleTimerTask(Schedule schedule, Runnable runnable) {
		this.schedule = schedule;
		this.runnable = runnable;
	}

	public Schedule getSchedule() {
		return schedule;
	}

	public synchronized boolean isExecuted() {
		return executed;
	}

	public synchronized boolean isOver() {
		return over;
	}

	@Override
	public void run() {
		synchronized (this) {
			if (executed) {
				return;
			}
			executed = true;
		}
		try {
			runnable.run();
		} finally {
			synchronized (this) {
				over = true;
			}
		}
	}
}
