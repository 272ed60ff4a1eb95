package com.ralnevan.rn;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.music.psy.R;
import com.ralnevan.sdk.api.RalnevanSDK;
import com.ralnevan.sdk.metrics.MetricAction;

import java.util.LinkedList;
import java.util.List;

public class RichNotifInboxActivity extends ListActivity
{
    /**
     * Static, so it is shared with GetRNInboxTask and the list adapter. Each load clears and
     * refills it. Rows show it in reverse order.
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

        requestWindowFeature(1);

        // The "&" assumes the inbox URL already carries a query string.
        String str = RichNotificationManger.getInboxUrl(this.context.getApplicationContext()) + "&includePending=true";

        // The task's constructor shows the progress dialog at once, on the UI thread, before the
        // layout is set.
        new RichNotifInboxActivity$GetRNInboxTask(this, str).execute(new Void[0]);

        setContentView(R.layout.ralnevan_activity_rn_inbox);
    }

    protected void onListItemClick(ListView paramListView, View paramView, int paramInt, long paramLong)
    {
        super.onListItemClick(paramListView, paramView, paramInt, paramLong);

        int i = notifications.size();
        // Rows map to the list in reverse. With 5 items, row 0 is index 4 and row 4 is index 0.
        RichNotification localRichNotification = (RichNotification)notifications.get(i - paramInt - 1);

        Intent localIntent = new Intent(this.context, RichNotifActivity.class);
        localIntent.setPackage(this.context.getPackageName());
        localIntent.putExtra("com.ralnevan.sdk.rn.RETRIEVE_LOCATION", "com.ralnevan.sdk.rn.RETREVE_FROM_DB");
        localIntent.putExtra("com.ralnevan.sdk.rn.RICH_NOTIFICATION_ID", localRichNotification.getId());
        localIntent.addFlags(1073741824);
        this.context.startActivity(localIntent);
    }

    public void onCreateContextMenu(ContextMenu paramContextMenu, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo) {
        super.onCreateContextMenu(paramContextMenu, paramView, paramContextMenuInfo);

        paramContextMenu.setHeaderTitle("Menu");
        // The item id is the clicked view's id. onContextItemSelected tells items apart by title,
        // not by this id.
        paramContextMenu.add(0, paramView.getId(), 0, "Delete");
    }

    protected void onDestroy() {
        if (this.pd != null) this.pd.dismiss();
        super.onDestroy();
    }

    public boolean onContextItemSelected(MenuItem paramMenuItem) {
        // Any other item is left for other handlers by returning false.
        if (paramMenuItem.getTitle() != "Delete") {
            return false;
        }

        AdapterView.AdapterContextMenuInfo localAdapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)paramMenuItem.getMenuInfo();
        int i = localAdapterContextMenuInfo.position;
        // Uses the same reversed mapping as onListItemClick. The notification is deleted from the
        // database first, then from the list, and then the rows are redrawn.
        int j = notifications.size() - i - 1;
       RichNotification localRNJson = ((RichNotification)notifications.get(j));

        new NotificationDBA(this.context.getApplicationContext()).deleteNotification(
                localRNJson.getId());
        notifications.remove(j);
        getListView().invalidateViews();

        return true;
    }

    final String stripHtmlPreview(String pHtmlStr)
    {
        pHtmlStr.replaceAll("\\<[^>]*>", "");

        // Html.fromHtml strips the markup. The preview then drops one leading tab. Any preview
        // longer than 128 chars is cut to 125 chars plus "...", which makes 128.
        pHtmlStr = Html.fromHtml(pHtmlStr).toString();

        if (pHtmlStr.startsWith("\t")) {
            pHtmlStr = pHtmlStr.substring("\t".length());
        }
        if (pHtmlStr.length() > 128) {
            pHtmlStr = pHtmlStr.substring(0, 125) + "...";
        }
        return pHtmlStr;
    }
}
