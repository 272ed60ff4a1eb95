/*
 * Opens one stored notification by the id in its intent, marks it read and shows its HTML content
 * in a web view. Its share and map buttons build intents from the same notification object. When
 * the intent does not ask for the stored copy, or no stored notification has that id, the activity
 * finishes before any layout is set.
 */
package com.ralnevan.rn;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;

import com.music.psy.R;

/**
 * Shows one rich notification: its HTML content, a share button, and a map button when it names a place.
 * The inbox opens it with the notification's id, to be read from the stored notifications.
 */
public class RichNotifActivity extends Activity {

    /**
     * Null until found in the database; both click listeners read it later, after onCreate has
     * returned.
     */
    private RichNotification notification;

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);

        Intent intent = getIntent();
        // -1 when the intent carries no id.
        long id = intent.getLongExtra("com.ralnevan.sdk.rn.RICH_NOTIFICATION_ID", -1);
        NotificationDBA notificationDBA = new NotificationDBA(getApplicationContext());
        // Only this exact extra value loads the notification; any other leaves the field null, so
        // the screen closes.
        if ("com.ralnevan.sdk.rn.RETREVE_FROM_DB".equals(intent.getStringExtra("com.ralnevan.sdk.rn.RETRIEVE_LOCATION"))) {
            notification = notificationDBA.getNotification(id);
        }
        if (notification == null) {
            // Returning here keeps the layout and listeners from being set up for a missing
            // notification.
            finish();
            return;
        }
        // Sets the stored read flag only; the loaded object's read field keeps its old value.
        notificationDBA.markRead(id);

        setContentView(R.layout.ralnevan_activity_rn_notif);
        setTitle(notification.getTitle());
        ((WebView) findViewById(R.id.notif_content_webview)).loadDataWithBaseURL(null, notification.getContent(),
                "text/html", "UTF-8", null);

        findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_SUBJECT, notification.getTitle());
                // The HTML is reduced to plain text, since the share intent declares text/plain.
                send.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(notification.getContent()).toString());
                startActivity(Intent.createChooser(send, "Share"));
            }
        });

        View mapButton = findViewById(R.id.map_button);
        // Hidden rather than disabled, so it takes no space when there is no place.
        if (notification.getLocation() == null) {
            mapButton.setVisibility(View.GONE);
        } else {
            mapButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("geo:0,0?q=" + Uri.encode(notification.getLocation()))));
                }
            });
        }
    }
}
