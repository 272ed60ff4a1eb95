package com.ralnevan.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.ralnevan.sdk.AppSettings;
import com.ralnevan.sdk.logging.Logger;

import java.util.Calendar;

/**
 * The registration that {@link RalnevanSDK#registerApp} runs on a thread of its own each time the app
 * starts: when the device is not registered, or is registered for another app key or sender id, it resets
 * and registers again. It then saves the time the app was opened.
 */
class RegisterTask implements Runnable {

    private final Context context;
    private final String appKey;
    private final String senderId;

    RegisterTask(Context context, String appKey, String senderId) {
        this.context = context;
        this.appKey = appKey;
        this.senderId = senderId;
    }

    @Override
    public void run() {
        if (!RalnevanSDK.isRegistered(context) || !TextUtils.equals(appKey, AppSettings.getAppKey(context))
                || !TextUtils.equals(senderId, RalnevanSDK.getSenderId(context))) {
            try {
                RalnevanSDK.resetAndRegister(context, appKey, senderId);
            } catch (IllegalArgumentException e) {
                Logger.log("Not registered: " + e.getMessage());
            }
        }
        RalnevanSDK.saveLastOpenTime(context, Calendar.getInstance());
    }
}
