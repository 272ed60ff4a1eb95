/*
 * Shows an inbox list of notifications: onCreate starts GetRNInboxTask, which fetches the inbox
 * URL, stores any parsed notifications through NotificationDBA, then reloads every stored
 * notification into the static notifications list with shortened preview text. When the task
 * finishes, NotifListAdapter is attached and renders that list in reverse order, so list position
 * p reads element size - p - 1. Item clicks and the Delete context menu use the same reversed
 * mapping. The progress dialog is shared between task and activity so it can be dismissed from
 * either side.
 */
package com.ralnevan.rn;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.music.psy.R;
import com.ralnevan.sdk.api.RalnevanSDK;
import com.ralnevan.sdk.metrics.MetricAction;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RichNotifInboxActivity extends ListActivity
{
    /**
     * Shared by the task, the adapter and the click and delete handlers; it is cleared and
     * refilled on each sync, and the adapter reads it directly rather than holding a copy.
     */
    static List notifications = new LinkedList();

    Context context;

    ProgressDialog pd;

    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        this.context = this;

        // track metric
        RalnevanSDK.trackMetric(context.getApplicationContext(),
                MetricAction.RN_INBOX_CLICKED, null);

        // Window features must be requested before setContentView, so this stays above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        String url = RichNotificationManger.getInboxUrl(this.context.getApplicationContext()) + "&includePending=true";

        // The task's constructor opens the progress dialog, so it is built here on the UI thread
        // before the background work starts.
        new GetRNInboxTask(this, url).execute(new Void[0]);

        setContentView(R.layout.ralnevan_activity_rn_inbox);
    }

    protected void onListItemClick(ListView paramListView, View paramView, int paramInt, long paramLong)
    {
        super.onListItemClick(paramListView, paramView, paramInt, paramLong);

        int i = notifications.size();
        // Reverses the adapter position: with 5 notifications, position 0 opens index 4 and
        // position 4 opens index 0.
        RichNotification localRichNotification = (RichNotification)notifications.get(i - paramInt - 1);

        Intent localIntent = new Intent(this.context, RichNotifActivity.class);
        localIntent.setPackage(this.context.getPackageName());
        localIntent.putExtra("com.ralnevan.sdk.rn.RETRIEVE_LOCATION", "com.ralnevan.sdk.rn.RETREVE_FROM_DB");
        localIntent.putExtra("com.ralnevan.sdk.rn.RICH_NOTIFICATION_ID", localRichNotification.getId());
        // The activity is told to load the notification by id from the database rather than from
        // the intent.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        this.context.startActivity(localIntent);
    }

    public void onCreateContextMenu(ContextMenu paramContextMenu, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo) {
        super.onCreateContextMenu(paramContextMenu, paramView, paramContextMenuInfo);

        paramContextMenu.setHeaderTitle("Menu");
        // The item id is the clicked view's id; onContextItemSelected identifies the action by its
        // title.
        paramContextMenu.add(0, paramView.getId(), 0, "Delete");
    }

    protected void onDestroy() {
        // Dismisses a dialog still open if the activity goes away before the task completes.
        if (this.pd != null) this.pd.dismiss();
        super.onDestroy();
    }

    public boolean onContextItemSelected(MenuItem paramMenuItem) {
        if (paramMenuItem.getTitle() != "Delete") {
            return false;
        }

        AdapterView.AdapterContextMenuInfo localAdapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)paramMenuItem.getMenuInfo();
        int i = localAdapterContextMenuInfo.position;
        // Same reversed mapping as onListItemClick, so the row removed matches the row pressed.
        int j = notifications.size() - i - 1;
       RichNotification localRichNotification = ((RichNotification)notifications.get(j));

        new NotificationDBA(this.context.getApplicationContext()).deleteNotification(
                localRichNotification.getId());
        // Removes the in-memory copy as well, so the list updates without another sync;
        // invalidateViews then redraws the visible rows.
        notifications.remove(j);
        getListView().invalidateViews();

        return true;
    }

    final String stripHtmlPreview(String pHtmlStr)
    {
        pHtmlStr.replaceAll("\\<[^>]*>", "");

        // Html.fromHtml turns markup and entities into plain text for the preview.
        pHtmlStr = Html.fromHtml(pHtmlStr).toString();

        if (pHtmlStr.startsWith("\t")) {
            pHtmlStr = pHtmlStr.substring("\t".length());
        }
        // Caps the preview at 128 characters: a 200-character text keeps its first 125 and gains
        // "...", giving 128; text of exactly 128 is left as is.
        if (pHtmlStr.length() > 128) {
            pHtmlStr = pHtmlStr.substring(0, 125) + "...";
        }
        return pHtmlStr;
    }

    static class GetRNInboxTask extends AsyncTask
    {
        ProgressDialog pd;
        String url = null;
        final RichNotifInboxActivity activity;

        /**
         * Runs off the UI thread; any exception from the fetch or parse is caught and skipped, so
         * the inbox still fills from what is already stored.
         */
        protected Boolean syncNotifications(Void[] params)
        {
            try {
                Response rnResponse = HttpHelper.fetch(this.url);

                // Only an HTTP 200 body is parsed; other codes fall through to the reload below.
                if (rnResponse.getHttpResponseCode() == HttpURLConnection.HTTP_OK) {
                    ArrayList fetched = RichNotification.parseNotifications(rnResponse.getServerResponseMessage());

                    if (fetched != null)
                    {
                        NotificationDBA localNotificationDBA = new NotificationDBA(this.activity.context.getApplicationContext());

                        for (RichNotification notification : (ArrayList<RichNotification>) fetched)
                            localNotificationDBA.insertNotification(notification);

                    }
                }
            }   catch (Exception localException){}

            NotificationDBA notificationDBA = new NotificationDBA(this.activity.context.getApplicationContext());
            ArrayList richNotifications = notificationDBA.getAllNotifications();
            // The list is rebuilt from the database, not merged with the fetch, so it reflects
            // every stored notification.
            RichNotifInboxActivity.notifications.clear();

            for (RichNotification notification : (ArrayList<RichNotification>) richNotifications) {
                // Content is replaced by its shortened preview on the in-memory object used for
                // display.
                notification.setContent(this.activity.stripHtmlPreview(notification.getContent()));
                RichNotifInboxActivity.notifications.add(notification);
            }
            return true;
        }

        /**
         * Runs on the UI thread after the background work, which is why the adapter is set and the
         * dialog dismissed here.
         */
        protected void showResults(Boolean paramBoolean) {
            this.activity.registerForContextMenu(this.activity.getListView());
            NotifListAdapter notifListAdapter = new NotifListAdapter(this.activity, this.activity.context);
            this.activity.setListAdapter(notifListAdapter);
            this.pd.dismiss();
        }

        /**
         * Forwards the raw AsyncTask call to syncNotifications with the Boolean it returns.
         */
        protected Object doInBackground(Object[] params)
        {
            return syncNotifications((Void[])params);
        }

        protected void onPostExecute(Object paramObject)
        {
            showResults((Boolean)paramObject);
        }

        public GetRNInboxTask(RichNotifInboxActivity paramRichNotifInbox, String paramUrl)
        {
            this.activity = paramRichNotifInbox;

            // Shows an indeterminate dialog that cannot be cancelled. It stays up until showResults
            // dismisses it, or the activity is destroyed.
            this.pd = paramRichNotifInbox.pd = ProgressDialog.show(paramRichNotifInbox.context, "Loading..", "Fetching Notifications", true, false);

            this.url = paramUrl;
        }
    }

    /**
     * Row count and content come straight from the static notifications list; getItemId returns
     * the position.
     */
    public static class NotifListAdapter extends BaseAdapter
    {
        final RichNotifInboxActivity activity;

        public int getCount()
        {
            return RichNotifInboxActivity.notifications.size();
        }

        public Object getItem(int i)
        {
            return null;
        }

        public long getItemId(int i)
        {
            return i;
        }

        public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
        {
            LinearLayout localLinearLayout = null;
            // A recycled row is reused when given; only otherwise is a new one inflated.
            if (paramView == null) {
                LayoutInflater li = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                localLinearLayout = (LinearLayout) li.inflate(
                        R.layout.ralnevan_list_item_rn_inbox, null);
            }
            else {
                localLinearLayout = (LinearLayout) paramView;
            }

            int i = RichNotifInboxActivity.notifications.size();
            RichNotification localRichNotification = (RichNotification)RichNotifInboxActivity.notifications.get(i - paramInt - 1);

            TextView titleView = (TextView)localLinearLayout.findViewById(R.id.rn_title);
            TextView contentView = (TextView)localLinearLayout.findViewById(R.id.rn_content);
            TextView dateView = (TextView)localLinearLayout.findViewById(R.id.rn_date);

            titleView.setText(localRichNotification.getTitle());
            contentView.setText(localRichNotification.getContent());
            dateView.setText(localRichNotification.getDate());

            // Both branches set the background because recycled rows may still carry the previous
            // item's colour.
            if (localRichNotification.isRead())
                localLinearLayout.setBackgroundColor(Color.rgb(182, 182, 182));
            else {
                localLinearLayout.setBackgroundColor(Color.TRANSPARENT);
            }

            return localLinearLayout;
        }

        public NotifListAdapter(RichNotifInboxActivity paramRichNotifInbox, Context paramContext)
        {
            this.activity = paramRichNotifInbox;
        }
    }
}
