package com.ralnevan.sdk.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.rn.RichNotifInboxActivity;
import com.ralnevan.rn.RichNotification;
import com.ralnevan.sdk.AppSettings;
import com.ralnevan.sdk.logging.Logger;
import com.ralnevan.sdk.server.ServerSync;
import com.ralnevan.sdk.wi.WakefulIntentService;

import java.io.IOException;
import java.util.List;

/**
 * Twice a day, checks the server for rich notifications new to a registered device. When there are some,
 * a status bar notification tells of them and opens the inbox.
 */
public class AlarmCheckService extends WakefulIntentService implements WakefulIntentService.AlarmListener {

    /** The id of the status bar notification that tells of new rich notifications. */
    static final int NOTIFICATION_ID = 1;

    public AlarmCheckService() {
        super("AlarmCheckService");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        if (!AppSettings.isRegistered(this)) {
            return;
        }
        try {
            List<RichNotification> fresh = new ServerSync(this).sync();
            if (!fresh.isEmpty()) {
                String text = fresh.size() == 1 ? fresh.get(0).getTitle() : fresh.size() + " new notifications";
                notify(this, NOTIFICATION_ID, text, new Intent(this, RichNotifInboxActivity.class));
            }
        } catch (IOException e) {
            Logger.log("Check failed: " + e);
        }
    }

    /**
     * Shows a status bar notification under the app's name and icon.
     * @param context {@link Context}
     * @param id the notification's id
     * @param text its text
     * @param open what a tap on it opens
     */
    static void notify(Context context, int id, String text, Intent open) {
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(text)
                .setContentIntent(PendingIntent.getActivity(context, id, open, 0))
                .setAutoCancel(true)
                .getNotification();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }

    @Override
    public void scheduleAlarms(AlarmManager mgr, PendingIntent pi, Context context) {
        mgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_DAY,
                AlarmManager.INTERVAL_HALF_DAY, pi);
    }
}
