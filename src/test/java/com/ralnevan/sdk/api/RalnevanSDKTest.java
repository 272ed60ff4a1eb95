/*
 * Tests registration, metric reporting and alarms against a server that reads and writes files in
 * a temporary folder. await polls a condition while idling the main looper. runStartedServices
 * builds each service the SDK asked for from its intent and waits for each to stop itself.
 * registerApp clears the open time, calls the SDK, and waits for both the task and those services.
 * device and metrics read back what the server wrote, and fireAlarms fires every scheduled alarm
 * so its services can then be run.
 */
package com.ralnevan.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralnevan.rn.RichNotifInboxActivity;
import com.ralnevan.sdk.Preferences;
import com.ralnevan.sdk.alarm.RegistrationService;
import com.ralnevan.sdk.metrics.MetricAction;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RalnevanSDKTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(folder.getRoot());
    }

    /**
     * Fails with the given message after 10 s. Each pass idles the main looper for posted
     * callbacks and sleeps 20 ms so background threads can progress.
     */
    static void await(String what, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Runs each service the SDK has started, as Android does, until each has done its work. */
    void runStartedServices() throws Exception {
        // Every queued intent is taken first and only then awaited. Services started while waiting
        // stay queued for a later call.
        List<ServiceController<?>> running = new ArrayList<ServiceController<?>>();
        for (Intent work; (work = shadowOf(app).getNextStartedService()) != null; ) {
            // asSubclass throws ClassCastException if the intent's component is not a Service.
            Class<? extends Service> service = Class.forName(work.getComponent().getClassName()).asSubclass(Service.class);
            running.add(Robolectric.buildService(service, work).create().startCommand(0, 1));
        }
        for (ServiceController<?> service : running) {
            // A service counts as done only once it has called stopSelf.
            await("work done", () -> shadowOf(service.get()).isStoppedBySelf());
        }
    }

    /** registerApp as the app calls it on each start; returns once the task has saved the open time. */
    void registerApp(String appKey) throws Exception {
        // Clearing it first means the wait ends only when this call's task writes a new time, not
        // on a value left by an earlier call.
        Preferences.putString(app, "appLastOpen", "");
        RalnevanSDK.registerApp(app, appKey, "test-sender");
        await("register task", () -> Preferences.getString(app, "appLastOpen", "").length() > 0);
        runStartedServices();
    }

    /**
     * Reads the device record that the server stored under the token's name.
     */
    JsonObject device(String token) throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(
                new File(folder.getRoot(), "ralnevan/devices/" + token + ".json").toPath()), "UTF-8")).getAsJsonObject();
    }

    List<String> metrics() {
        File log = new File(folder.getRoot(), "ralnevan/metrics.log");
        try {
            // One JSON object per line. A missing log means no metric has arrived yet, giving an
            // empty list.
            return log.isFile() ? Files.readAllLines(log.toPath()) : new ArrayList<String>();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    void fireAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Each scheduled alarm fires once. Idling afterwards delivers the broadcasts it sent.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarms.fireAlarm(alarm);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void registerAppRegistersTheDeviceAndTrackMetricReports() throws Exception {
        registerApp("test-key");

        String token = RalnevanSDK.getDeviceToken(app);
        assertTrue(RalnevanSDK.isRegistered(app));
        assertEquals("test-key", device(token).get("appKey").getAsString());
        assertEquals("test-sender", device(token).get("senderId").getAsString());
        // The registration type is recorded on the device.
        assertEquals("C2DM_REGISTRATION", device(token).get("registrationType").getAsString());

        RalnevanSDK.trackMetric(app, MetricAction.RN_INBOX_CLICKED, "menu");
        // Metrics are sent in the background, so the test waits for the log.
        await("metric", () -> !metrics().isEmpty());
        JsonObject metric = JsonParser.parseString(metrics().get(0)).getAsJsonObject();
        assertEquals("RN_INBOX_CLICKED", metric.get("action").getAsString());
        assertEquals("menu", metric.get("value").getAsString());
        assertEquals(token, metric.get("deviceToken").getAsString());
    }

    @Test
    public void alarmsTellOfNewNotificationsAndRemindOfAnAppLeftUnopened() throws Exception {
        registerApp("test-key");
        // The inbox file must be named after the token the SDK got on registering.
        File inbox = new File(folder.getRoot(), "ralnevan/inbox/" + RalnevanSDK.getDeviceToken(app) + ".json");
        inbox.getParentFile().mkdirs();
        Files.write(inbox.toPath(), ("[{\"id\":7,\"title\":\"New show\",\"content\":\"Seoul\","
                + "\"date\":\"2013-01-05T20:00:00+0000\"}]").getBytes("UTF-8"));
        Calendar weekAgo = Calendar.getInstance();
        // Eight days back gives the "8 days" in the expected reminder text.
        weekAgo.add(Calendar.DAY_OF_MONTH, -8);
        RalnevanSDK.saveLastOpenTime(app, weekAgo);

        fireAlarms();
        runStartedServices();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Exactly two notifications: id 1 for the new inbox entry and id 2 for the reminder.
        assertEquals(2, shown.size());
        assertEquals("New show", shadowOf(shadowOf(manager).getNotification(1)).getContentText());
        assertEquals(RichNotifInboxActivity.class.getName(), shadowOf(shadowOf(manager).getNotification(1).contentIntent)
                .getSavedIntent().getComponent().getClassName());
        assertEquals("Not opened for 8 days", shadowOf(shadowOf(manager).getNotification(2)).getContentText());

        // Nothing new since, and the app opened today: no notification.
        manager.cancelAll();
        RalnevanSDK.saveLastOpenTime(app, Calendar.getInstance());
        fireAlarms();
        runStartedServices();
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void registrationRulesAndErrors() throws Exception {
        // The keys ship empty: nothing is registered, and nothing fails.
        registerApp("");
        assertFalse(RalnevanSDK.isRegistered(app));

        // The server cannot be reached: the registration alarm runs the registration again.
        server.stop();
        registerApp("test-key");
        assertFalse(RalnevanSDK.isRegistered(app));
        server = StandInServer.start(folder.getRoot());
        fireAlarms();
        runStartedServices();
        String token = RalnevanSDK.getDeviceToken(app);
        assertTrue(RalnevanSDK.isRegistered(app));

        // The next start keeps the registration; another app key registers again, naming the previous token.
        registerApp("test-key");
        // The same key on a later start queues no service.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(token, RalnevanSDK.getDeviceToken(app));
        // A new key registers again, and the new record names the token from before.
        registerApp("other-key");
        assertEquals(token, device(RalnevanSDK.getDeviceToken(app)).get("previousDeviceToken").getAsString());
        assertEquals("other-key", device(RalnevanSDK.getDeviceToken(app)).get("appKey").getAsString());
    }

    @Test
    public void metricsTheServerCouldNotTakeAreSentBeforeTheNextOne() throws Exception {
        // With the server down, the first metric is kept in the unsentMetrics preference.
        server.stop();
        RalnevanSDK.trackMetric(app, MetricAction.RN_INBOX_CLICKED, "first");
        await("kept", () -> Preferences.getString(app, "unsentMetrics", "").contains("first"));
        StandInServer.start(folder.getRoot());
        RalnevanSDK.trackMetric(app, MetricAction.RN_INBOX_CLICKED, "second");
        // Both reach the log, the kept one first.
        await("sent", () -> metrics().size() == 2);
        assertTrue(metrics().get(0).contains("\"value\":\"first\""));
        assertTrue(metrics().get(1).contains("\"value\":\"second\""));
    }
}
