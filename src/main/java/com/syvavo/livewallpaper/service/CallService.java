/*
 * Turns phone-state broadcasts into listener calls. A ringing state reports the caller and then
 * the broadcast's extras, an idle state reports a reset, and any other state, such as off-hook, is
 * ignored.
 */
package com.syvavo.livewallpaper.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

/**
 * "call": the phone ringing (android.intent.action.PHONE_STATE; needs READ_PHONE_STATE). Ringing
 * tells onIncoming and onMessage, back to idle tells onReset.
 */
public class CallService extends BroadcastNotificationService {

    public CallService() {
        super("call", new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED), null);
    }

    @Override
    protected void onBroadcast(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            // Listeners get the incoming call before the message; if the number extra is absent,
            // they get null.
            notifyIncoming(context, intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
            notifyMessage(context, intent.getExtras());
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            notifyReset(context);
        }
    }
}
