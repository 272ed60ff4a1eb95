package com.ralnevan.rn;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.ArrayList;

class RichNotifInboxActivity$GetRNInboxTask extends AsyncTask
{
    ProgressDialog pd;
    String url = null;
    final RichNotifInboxActivity activity;

    /**
     * Runs on the background thread. Any fetch or parse exception is swallowed, so stored
     * notifications are still shown. The result is always true.
     */
    protected Boolean syncNotifications(Void[] params)
    {
        try {
            Response rnResponse = HttpHelper.fetch(this.url);

            // Only a 200 response is parsed and inserted into the database.
            if (rnResponse.getHttpResponseCode() == 200) {
                ArrayList contentList = RichNotification.parseNotifications(rnResponse.getServerResponseMessage());

                if (contentList != null)
                {
                    NotificationDBA localNotificationDBA = new NotificationDBA(this.activity.context.getApplicationContext());

                    for (RichNotification pushContent : (ArrayList<RichNotification>) contentList)
                        localNotificationDBA.insertNotification(pushContent);

                }
            }
        }   catch (Exception localException){}

        // The list is rebuilt from the database, not from the fetch. This way it holds stored
        // notifications, including any inserted just above.
        NotificationDBA notificationDBA = new NotificationDBA(this.activity.context.getApplicationContext());
        ArrayList richNotifications = notificationDBA.getAllNotifications();
        RichNotifInboxActivity.notifications.clear();

        for (RichNotification localContent : (ArrayList<RichNotification>) richNotifications) {
            // Each entry's content is replaced by its stripped preview before it goes into the
            // shared list.
            localContent.setContent(this.activity.stripHtmlPreview(localContent.getContent()));
            RichNotifInboxActivity.notifications.add(localContent);
        }
        return true;
    }

    /**
     * Runs on the UI thread once syncNotifications returns. It sets the adapter and dismisses the
     * dialog shown by the constructor.
     */
    protected void showResults(Boolean paramBoolean) {
        this.activity.registerForContextMenu(this.activity.getListView());
        RichNotifInboxActivity$NotifListAdapter notifListAdapter = new RichNotifInboxActivity$NotifListAdapter(this.activity, this.activity.context);
        this.activity.setListAdapter(notifListAdapter);
        this.pd.dismiss();
    }

    protected Object doInBackground(Object[] params)
    {
        // execute is called with a Void array, so this cast matches what was passed.
        return syncNotifications((Void[])params);
    }

    protected void onPostExecute(Object paramObject)
    {
        showResults((Boolean)paramObject);
    }

    public RichNotifInboxActivity$GetRNInboxTask(RichNotifInboxActivity paramRichNotifInbox, String paramUrl)
    {
        this.activity = paramRichNotifInbox;

        // Shows an indeterminate dialog that cannot be cancelled. It stays up until showResults
        // dismisses it, or the activity is destroyed.
        this.pd = paramRichNotifInbox.pd = ProgressDialog.show(paramRichNotifInbox.context, "Loading..", "Fetching Notifications", true, false);

        this.url = paramUrl;
    }
}
