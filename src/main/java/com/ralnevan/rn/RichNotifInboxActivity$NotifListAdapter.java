package com.ralnevan.rn;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.music.psy.R;

public class RichNotifInboxActivity$NotifListAdapter extends BaseAdapter
{
    final RichNotifInboxActivity activity;

    /**
     * The count follows the shared static list, so a redraw picks up any additions or removals.
     */
    public int getCount()
    {
        return RichNotifInboxActivity.notifications.size();
    }

    public Object getItem(int i)
    {
        // Returns null. getView and the activity read items straight from the shared list instead.
        return null;
    }

    public long getItemId(int i)
    {
        // The id is the row position, not the notification id.
        return i;
    }

    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
        LinearLayout localLinearLayout = null;
        // A recycled row is reused when one is given. A new row is inflated only when none is
        // given.
        if (paramView == null) {
            LayoutInflater li = (LayoutInflater) this.activity.getSystemService("layout_inflater");
            localLinearLayout = (LinearLayout) li.inflate(
                    R.layout.ralnevan_list_item_rn_inbox, null);
        }
        else {
            localLinearLayout = (LinearLayout) paramView;
        }

        int i = RichNotifInboxActivity.notifications.size();
        // Rows map to the list in reverse, as in the activity. With 3 items, position 0 shows
        // index 2.
        RichNotification localRichNotification = (RichNotification)RichNotifInboxActivity.notifications.get(i - paramInt - 1);

        TextView localTextView1 = (TextView)localLinearLayout.findViewById(R.id.rn_title);
        TextView localTextView2 = (TextView)localLinearLayout.findViewById(R.id.rn_content);
        TextView localTextView3 = (TextView)localLinearLayout.findViewById(R.id.rn_date);

        localTextView1.setText(localRichNotification.getTitle());
        localTextView2.setText(localRichNotification.getContent());
        localTextView3.setText(localRichNotification.getDate());

        // Read notifications get a grey background. Unread ones get color 0, which is fully
        // transparent.
        if (localRichNotification.isRead())
            localLinearLayout.setBackgroundColor(Color.rgb(182, 182, 182));
        else {
            localLinearLayout.setBackgroundColor(0);
        }

        return localLinearLayout;
    }

    /**
     * paramContext is not kept. System services come from the activity.
     */
    public RichNotifInboxActivity$NotifListAdapter(RichNotifInboxActivity paramRichNotifInbox, Context paramContext)
    {
        this.activity = paramRichNotifInbox;
    }
}
