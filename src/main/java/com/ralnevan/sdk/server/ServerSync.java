package com.ralnevan.sdk.server;

import android.content.Context;

import com.ralnevan.rn.HttpHelper;
import com.ralnevan.rn.NotificationDBA;
import com.ralnevan.rn.RichNotification;
import com.ralnevan.rn.RichNotificationManger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the rich notifications stored on the device in step with the inbox the server holds for it.
 */
public class ServerSync {

    private final Context context;

    public ServerSync(Context context) {
        this.context = context;
    }

    /**
     * Fetches the device's inbox and stores the notifications that are not stored yet.
     * @return the notifications that were new
     * @throws IOException when the server cannot be reached or refuses the call
     */
    public List<RichNotification> sync() throws IOException {
        List<RichNotification> fresh = new ArrayList<RichNotification>();
        ArrayList inbox = RichNotification.parseNotifications(
                HttpHelper.fetch(RichNotificationManger.getInboxUrl(context)).getServerResponseMessage());
        if (inbox != null) {
            NotificationDBA dba = new NotificationDBA(context);
            for (RichNotification notification : (ArrayList<RichNotification>) inbox) {
                if (dba.insertNotification(notification)) {
                    fresh.add(notification);
                }
            }
        }
        return fresh;
    }

    /**
     * Forgets the stored notifications; the next sync fetches them all again.
     */
    public void reset() {
        new NotificationDBA(context).deleteAllNotifications();
    }
}
