package com.ralnevan.sdk;

import android.content.Context;

/**
 * The SDK's settings: the application's key and sender id, the device token that the SDK server gave
 * this device, the values they replaced, and the server's address.
 */
public final class AppSettings {

    /** The SDK server: device registration, metrics and the rich notification inbox. */
    public static final String SERVER_URL = "https://push.ralnevan.example/";

    private AppSettings() {
    }

    public static String getAppKey(Context context) {
        return Preferences.getString(context, "appKey", "");
    }

    public static void setAppKey(Context context, String appKey) {
        Preferences.putString(context, "appKey", appKey);
    }

    public static String getSenderId(Context context) {
        return Preferences.getString(context, "senderId", "");
    }

    public static void setSenderId(Context context, String senderId) {
        Preferences.putString(context, "senderId", senderId);
    }

    /**
     * @param context {@link Context}
     * @return the token the SDK server gave this device, or "" before it is registered
     */
    public static String getDeviceToken(Context context) {
        return Preferences.getString(context, "deviceToken", "");
    }

    public static void setDeviceToken(Context context, String deviceToken) {
        Preferences.putString(context, "deviceToken", deviceToken);
    }

    public static String getPreviousDeviceToken(Context context) {
        return Preferences.getString(context, "previousDeviceToken", "");
    }

    public static void setPreviousDeviceToken(Context context, String deviceToken) {
        Preferences.putString(context, "previousDeviceToken", deviceToken);
    }

    public static String getPreviousSenderId(Context context) {
        return Preferences.getString(context, "previousSenderId", "");
    }

    public static void setPreviousSenderId(Context context, String senderId) {
        Preferences.putString(context, "previousSenderId", senderId);
    }

    public static void setRegistrationId(Context context, String registrationId) {
        Preferences.putString(context, "registrationId", registrationId);
    }

    public static String getSdkVersion(Context context) {
        return Preferences.getString(context, "sdkVersion", "");
    }

    public static void setSdkVersion(Context context, String sdkVersion) {
        Preferences.putString(context, "sdkVersion", sdkVersion);
    }

    /**
     * @param context {@link Context}
     * @return {@code true} once the SDK server has given this device a token
     */
    public static boolean isRegistered(Context context) {
        return getDeviceToken(context).length() > 0;
    }
}
