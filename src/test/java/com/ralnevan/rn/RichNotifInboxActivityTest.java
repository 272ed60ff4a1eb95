/*
 * Tests the rich-notification inbox against a server that answers from files in a temporary folder
 * holding the INBOX entries for device-1. openInbox builds the activity and polls the main looper
 * until the list adapter appears, since the loading task runs off the main thread. row, text and
 * date build a list row and the texts expected in it. The tests cover the list order and content,
 * opening an entry, keeping deleted and read state across fetches or with the server stopped, and
 * the loading dialog on recreate.
 */
package com.ralnevan.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextMenu;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.music.psy.R;
import com.ralnevan.sdk.AppSettings;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RichNotifInboxActivityTest {

    /**
     * Two entries, and the second is the newer. It also has a location and is pending. The content
     * holds HTML tags that the list shows as plain text.
     */
    static final String INBOX = "[{\"id\":1,\"title\":\"Seoul show\",\"content\":\"Seoul <b>tonight</b>\","
            + "\"date\":\"2013-01-05T20:00:00+0000\"},"
            + "{\"id\":2,\"title\":\"Café concert\",\"content\":\"<i>Paris</i>\",\"date\":\"2013-02-01T18:30:00+0000\","
            + "\"location\":\"Paris\",\"pending\":true}]";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    private StandInServer server;

    /** The server holds INBOX for the registered device "device-1", which this device is. */
    @Before
    public void serveInbox() throws Exception {
        // Device and inbox files are named after the device token. The empty device file is enough
        // for device-1 to count as registered.
        File data = folder.getRoot();
        new File(data, "ralnevan/devices").mkdirs();
        new File(data, "ralnevan/inbox").mkdirs();
        Files.write(new File(data, "ralnevan/devices/device-1.json").toPath(), "{}".getBytes("UTF-8"));
        Files.write(new File(data, "ralnevan/inbox/device-1.json").toPath(), INBOX.getBytes("UTF-8"));
        server = StandInServer.start(data);
        // The app key and token must match the inbox request asserted below.
        AppSettings.setAppKey(context, "test-key");
        AppSettings.setDeviceToken(context, "device-1");
    }

    /** Opens the inbox and runs it until its list is shown. */
    static RichNotifInboxActivity openInbox() throws Exception {
        RichNotifInboxActivity inbox = Robolectric.buildActivity(RichNotifInboxActivity.class).setup().get();
        // The 10 s deadline fails the test instead of looping forever. Each pass idles the main
        // looper so posted results land, then sleeps so the background load can progress.
        long end = System.currentTimeMillis() + 10000;
        while (inbox.getListAdapter() == null) {
            assertTrue("inbox not loaded", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return inbox;
    }

    static View row(RichNotifInboxActivity inbox, int position) {
        // A fresh row each time: no recycled view is passed.
        return inbox.getListAdapter().getView(position, null, inbox.getListView());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String date(String iso) throws Exception {
        // Medium date and short time in the default locale and time zone, so the expected text
        // follows the machine running the test.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(ISO8601.parseDate(iso));
    }

    @Test
    public void inboxListsTheDevicesNotificationsNewestFirstAndATapOpensOne() throws Exception {
        RichNotifInboxActivity inbox = openInbox();

        assertEquals(2, inbox.getListAdapter().getCount());
        View first = row(inbox, 0);
        // Row 0 holds id 2, the newer entry.
        assertEquals("Café concert", text(first, R.id.rn_title));
        assertEquals(date("2013-02-01T18:30:00+0000"), text(first, R.id.rn_date));
        assertEquals("Paris", text(first, R.id.rn_content));
        View second = row(inbox, 1);
        assertEquals("Seoul show", text(second, R.id.rn_title));
        assertEquals(date("2013-01-05T20:00:00+0000"), text(second, R.id.rn_date));
        // The bold tags are gone from the list text.
        assertEquals("Seoul tonight", text(second, R.id.rn_content));
        assertTrue(server.getRequests().contains("GET " + "push.ralnevan.example/rn/inbox"
                + "?appKey=test-key&deviceToken=device-1&includePending=true"));

        // Opens id 2, which has a location, so the map button must show and the entry must be
        // stored as read.
        inbox.getListView().performItemClick(first, 0, 0);
        Intent open = shadowOf(inbox).getNextStartedActivity();
        assertEquals(RichNotifActivity.class.getName(), open.getComponent().getClassName());
        RichNotifActivity shown = Robolectric.buildActivity(RichNotifActivity.class, open).setup().get();
        assertEquals("Café concert", shown.getTitle().toString());
        // The detail view loads the raw HTML.
        assertEquals("<i>Paris</i>", shadowOf((WebView) shown.findViewById(R.id.notif_content_webview))
                .getLastLoadDataWithBaseURL().data);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.map_button).getVisibility());
        assertTrue(new NotificationDBA(context).getNotification(2).isRead());
    }

    @Test
    public void storedNotificationsKeepTheirStateWhenFetchedAgainOrWhenTheServerIsDown() throws Exception {
        RichNotifInboxActivity inbox = openInbox();
        // Marks id 1 read straight in the database.
        new NotificationDBA(context).markRead(1);
        // The menu info points at position 0, which is id 2, and the title "Delete" selects
        // removal.
        RoboMenuItem delete = new RoboMenuItem() {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        };
        delete.setTitle("Delete");
        assertTrue(inbox.onContextItemSelected(delete));

        // The server still returns both entries, yet the deleted one stays away and the read one
        // is drawn grey, at rgb(182,182,182).
        inbox = openInbox();
        assertEquals(1, inbox.getListAdapter().getCount());
        View read = row(inbox, 0);
        assertEquals("Seoul show", text(read, R.id.rn_title));
        assertEquals(Color.rgb(182, 182, 182), ((ColorDrawable) read.getBackground()).getColor());

        // With the server stopped, the list still comes from the stored notifications.
        server.stop();
        inbox = openInbox();
        assertEquals(1, inbox.getListAdapter().getCount());
    }

    @Test
    public void turningTheInboxWhileItLoadsClosesItsLoadingDialog() throws Exception {
        // The executor drops every task, so loading never finishes and its dialog stays up.
        ShadowPausedAsyncTask.overrideExecutor(load -> { });
        ActivityController<RichNotifInboxActivity> inbox = Robolectric.buildActivity(RichNotifInboxActivity.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // Recreating destroys the first activity, and its dialog must be dismissed with it.
        inbox.recreate();
        assertFalse(loading.isShowing());
    }
}
