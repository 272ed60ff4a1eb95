package com.ralnevan.sdk.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.sdk.AppSettings;
import com.ralnevan.sdk.logging.Logger;
import com.ralnevan.sdk.server.ServerClient;
import com.ralnevan.sdk.wi.WakefulIntentService;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers the device with the SDK server, which gives it its device token. Its hourly alarm runs a
 * registration that the server has not answered again.
 */
public class RegistrationService extends WakefulIntentService implements WakefulIntentService.AlarmListener {

    /** The kinds of registration, passed as the work's "REGISTRATION_TYPE". */
    public enum RegistrationType {
        /** Registration of the device for the push notifications of the app key and sender id. */
        C2DM_REGISTRATION
    }

    public RegistrationService() {
        super("RegistrationService");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("registrationType", intent.getStringExtra("REGISTRATION_TYPE"));
        params.put("senderId", AppSettings.getSenderId(this));
        params.put("previousDeviceToken", AppSettings.getPreviousDeviceToken(this));
        params.put("previousSenderId", AppSettings.getPreviousSenderId(this));
        params.put("sdkVersion", AppSettings.getSdkVersion(this));

        ServerClient client = new ServerClient(this);
        try {
            JSONObject answer = new JSONObject(client.request("device/register", params));
            AppSettings.setDeviceToken(this, answer.getString("deviceToken"));
            client.reset();
        } catch (Exception e) {
            // The work stays with the client, and the alarm runs it again.
            Logger.log("Registration failed: " + e);
        }
    }

    @Override
    public void scheduleAlarms(AlarmManager mgr, PendingIntent pi, Context context) {
        mgr.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HOUR, pi);
    }

    @Override
    public void sendWakefulWork(Context context) {
        new ServerClient(context).restart();
    }
}
