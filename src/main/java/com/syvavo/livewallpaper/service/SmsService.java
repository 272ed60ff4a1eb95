package com.syvavo.livewallpaper.service;

import android.content.IntentFilter;

/**
 * "sms": an SMS received (android.provider.Telephony.SMS_RECEIVED; needs RECEIVE_SMS).
 */
public class SmsService extends BroadcastNotificationService {

    public SmsService() {
        super("sms", new IntentFilter("android.provider.Telephony.SMS_RECEIVED"), null);
    }
}
