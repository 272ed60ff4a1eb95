package com.syvavo.livewallpaper.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.syvavo.livewallpaper.R;

/**
 * Status-bar notifications of the scenarios.
 */
public class GraphicUtil {

    private static final int NOTIFICATION_ID = 1;

    /**
     * Posts notification (the schedule's text for the user) under the scenario's name, replacing
     * the previous one. Nothing is posted when the text is null or empty.
     */
    public static void postNotification(Context context, String notification, String scenarioName) {
        if (notification == null || notification.length() == 0) {
            return;
        }
        Notification n = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(scenarioName)
                .setContentText(notification)
                .setAutoCancel(true)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(NOTIFICATION_ID, n);
    }
}
