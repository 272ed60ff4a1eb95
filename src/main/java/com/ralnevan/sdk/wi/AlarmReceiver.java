package com.ralnevan.sdk.wi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the SDK's alarms. The action names the {@link WakefulIntentService.AlarmListener} whose alarm
 * went off; that listener does its work.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            WakefulIntentService.AlarmListener listener =
                    (WakefulIntentService.AlarmListener) Class.forName(intent.getAction()).newInstance();
            listener.sendWakefulWork(context);
        } catch (Exception e) {
            throw new IllegalStateException("No alarm listener " + intent.getAction(), e);
        }
    }
}
