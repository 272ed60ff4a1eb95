package com.ralnevan.sdk.api;

import android.content.Context;
import android.os.Build;

import com.ralnevan.sdk.AppSettings;
import com.ralnevan.sdk.Preferences;
import com.ralnevan.sdk.alarm.AlarmCheckService;
import com.ralnevan.sdk.alarm.AlarmReminderService;
import com.ralnevan.sdk.alarm.AlarmTimeFormat;
import com.ralnevan.sdk.alarm.RegistrationService;
import com.ralnevan.sdk.logging.Logger;
import com.ralnevan.sdk.metrics.MetricAction;
import com.ralnevan.sdk.metrics.MetricsReporter;
import com.ralnevan.sdk.server.ServerClient;
import com.ralnevan.sdk.server.ServerSync;
import com.ralnevan.sdk.wi.WakefulIntentService;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A class that wraps logic for getting device token and tracking metrics.
 * This class is final and cannot be extended.
 * Class has a private empty constructor and cannot be instantiated.
 */
public final class RalnevanSDK {

    /**
     * An empty constructor.
     */
    private RalnevanSDK() {
        //does nothing
    }

    /**
     * A method for getting a saved device token.
     * @param context {@link Context}
     * @return device token
     */
    public static String getDeviceToken(Context context) {
        return AppSettings.getDeviceToken(context);

    }

    /**
     * A method that tracks metrics on a background thread.
     * @param context {@link Context}
     * @param action {@link MetricAction}
     * @param value {@link String}
     */
    public static void trackMetric(Context context, MetricAction action, String value) {
        // Each call starts its own thread and returns at once, so several calls for metrics run in
        // no fixed order.
        new Thread(new MetricTask(context, action, value)).start();
    }

    /**
     * A method that starts the registration on a background thread.
     * @param context {@link Context}
     * @param appKey {@link String}
     * @param senderId {@link String}
     */
    public static synchronized void registerApp(Context context, String appKey, String senderId) {
        // The lock covers only starting the thread, so registrations started by two calls can
        // still run at the same time.
        new Thread(new RegisterTask(context, appKey, senderId)).start();
    }

    /**
     * Saves the time the app was last opened.
     * @param context {@link Context}
     * @param calendar the time to save
     */
    static void saveLastOpenTime(Context context, Calendar calendar) {
        // The time is stored as text in AlarmTimeFormat form so that getLastOpenTime can parse it
        // back with the same format.
        Preferences.putString(context, "appLastOpen", AlarmTimeFormat.format(calendar.getTime()));
    }

    /**
     * A method for getting a saved sender id.
     * @param context {@link Context}
     * @return sender id
     */
    public static String getSenderId(Context context) {
        return AppSettings.getSenderId(context);
    }

    /**
     * This method resets alarms and related preferences, sync server, registers for c2dm notifications
     * and saves appKey and senderId to preferences.
     * @param context {@link Context}
     * @param appKey {@link String}
     * @param senderId {@link String}
     */
    static void resetAndRegister(Context context, String appKey, String senderId) {
        WakefulIntentService.scheduleAlarms(new AlarmTimeFormat(), context);
        WakefulIntentService.scheduleAlarms(new AlarmCheckService(), context);
        WakefulIntentService.scheduleAlarms(new AlarmReminderService(), context);
        WakefulIntentService.scheduleAlarms(new RegistrationService(), context);

        new ServerClient(context).reset();

        MetricsReporter.reset(context);
        new ServerSync(context).reset();

        // The current token and sender id must be copied before the clearing below, or empty
        // strings would be saved as the previous values.
        AppSettings.setPreviousDeviceToken(context, AppSettings.getDeviceToken(context));
        AppSettings.setPreviousSenderId(context, AppSettings.getSenderId(context));

        // The values are cleared before registering so that registerWithC2DM writes fresh ones in
        // their place.
        AppSettings.setAppKey(context, "");
        AppSettings.setSenderId(context, "");
        AppSettings.setDeviceToken(context, "");
        AppSettings.setRegistrationId(context, "");

        // This can throw on a null or empty key after everything above has already been reset.
        registerWithC2DM(context, appKey, senderId);
    }

    /**
     * A method that checks if user has been registered.
     * @param context {@link Context}
     * @return {@code true} if user has been registered, {@code false} otherwise.
     */
    public static boolean isRegistered(Context context) {
        return AppSettings.isRegistered(context);
    }

    /**
     * A method that registers the application.
     * <p/>
     * The method saves the received parameters into the application
     * settings and starts the C2DM registration.
     *
     * @param context  the application context
     * @param apiKey   the api key
     * @param senderId the sender id
     * @throws java.lang.IllegalArgumentException if any request parameters are
     *                                            null or empty, or if the
     *                                            context is null.
     */
    static void registerWithC2DM(Context context, String apiKey, String senderId) {
        // Below API level 8 registration is skipped and nothing is thrown, even when the arguments
        // are null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            String msg = "Android version" + Build.VERSION.SDK_INT + " is not supported.";
            Logger.log(msg);
            return;
        }

        // validate the arguments
        if (apiKey == null || apiKey.length() == 0) {
            throw new IllegalArgumentException(
                    "App Key should not be null or empty.");
        }
        if (senderId == null || senderId.length() == 0) {
            throw new IllegalArgumentException(
                    "Sender Id should not be null or empty.");
        }
        // The keys are checked first, so when several arguments are bad the key error is the one
        // reported.
        if (context == null) {
            throw new IllegalArgumentException("Context should not be null.");
        }

        // set the current version of the SDK
        AppSettings.setSdkVersion(context, "2.1.2.1");

        // save the parameters for later use
        AppSettings.setAppKey(context, apiKey);
        AppSettings.setSenderId(context, senderId);

        // This tells RegistrationService which kind of registration to run.
        Map<String, String> sendDeviceTokenParams = new HashMap<String, String>();
        sendDeviceTokenParams.put("REGISTRATION_TYPE",
                RegistrationService.RegistrationType.C2DM_REGISTRATION.name());

        ServerClient client = new ServerClient(context);
        client.start(new RegistrationService(), sendDeviceTokenParams);

    }

    /**
     * Fetches the time the app was last opened.
     *
     * @param context the application context
     * @return the {@link java.util.Calendar} representing the time the application was
     *         last opened, or null if the saved value cannot be parsed.
     */
    public static Calendar getLastOpenTime(Context context) {
        Calendar lastOpenTime = null;
        try {
            // With nothing saved, the default is the epoch (1 Jan 1970) in the same format, so a
            // first run gives that time instead of null.
            lastOpenTime = AlarmTimeFormat.parse(Preferences
                    .getString(context, "appLastOpen", AlarmTimeFormat.format(
                                    new Date(0))
                    )
            );
        } catch (ParseException e) {
            // falls through and returns null
        }

        return lastOpenTime;
    }


}
