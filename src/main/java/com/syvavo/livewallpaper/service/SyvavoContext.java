package com.syvavo.livewallpaper.service;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * The services that the wallpaper and its screens look up by name.
 */
public class SyvavoContext {

    /**
     * "analytic": the EasyTracker, given the application context so that EasyTracker.getTracker()
     * can be called next. "sms", "email", "call", "notification", "accelerometer": a new
     * NotificationService on each call, since each caller registers and unregisters its own.
     * Any other name: null.
     */
    public static Object getService(Context context, String name) {
        if ("analytic".equals(name)) {
            EasyTracker.getInstance().setContext(context.getApplicationContext());
            return EasyTracker.getInstance();
        } else if ("sms".equals(name)) {
            return new SmsService();
        } else if ("email".equals(name)) {
            return new EmailService();
        } else if ("call".equals(name)) {
            return new CallService();
        } else if ("notification".equals(name)) {
            return new PushService();
        } else if ("accelerometer".equals(name)) {
            return new AccelerometerService();
        }
        return null;
    }
}
