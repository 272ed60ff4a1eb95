package com.ralnevan.sdk.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.sdk.api.RalnevanSDK;
import com.ralnevan.sdk.wi.WakefulIntentService;

import java.util.Calendar;

/**
 * Once a day, reminds the user of the app when it has not been opened for a week: a status bar
 * notification opens it.
 */
public class AlarmReminderService extends WakefulIntentService implements WakefulIntentService.AlarmListener {

    /** The id of the reminder's status bar notification. */
    static final int NOTIFICATION_ID = 2;

    /** How long the app stays unopened before the reminder. */
    static final long REMIND_AFTER = 7 * AlarmManager.INTERVAL_DAY;

    public AlarmReminderService() {
        super("AlarmReminderService");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        Calendar lastOpen = RalnevanSDK.getLastOpenTime(this);
        long unopened = lastOpen == null ? 0 : System.currentTimeMillis() - lastOpen.getTimeInMillis();
        if (unopened >= REMIND_AFTER) {
            AlarmCheckService.notify(this, NOTIFICATION_ID, "Not opened for " + unopened / AlarmManager.INTERVAL_DAY
                    + " days", getPackageManager().getLaunchIntentForPackage(getPackageName()));
        }
    }

    @Override
    public void scheduleAlarms(AlarmManager mgr, PendingIntent pi, Context context) {
        mgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, pi);
    }
}
