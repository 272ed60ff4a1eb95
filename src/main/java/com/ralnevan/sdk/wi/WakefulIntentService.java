package com.ralnevan.sdk.wi;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * An {@link IntentService} whose work keeps the device awake until it is done, and the alarms that start
 * such work.
 */
public abstract class WakefulIntentService extends IntentService {

    /**
     * Something that runs on the SDK's alarms: it sets its alarms and does the work they start.
     */
    public interface AlarmListener {
        /**
         * Sets the listener's alarms.
         * @param mgr the {@link AlarmManager}
         * @param pi what each alarm sends: a broadcast that brings the listener's work
         * @param context {@link Context}
         */
        void scheduleAlarms(AlarmManager mgr, PendingIntent pi, Context context);

        /**
         * Does the listener's work when one of its alarms goes off.
         * @param context {@link Context}
         */
        void sendWakefulWork(Context context);
    }

    /** Held from the start of a work until the service has done it; counts each work. */
    private static PowerManager.WakeLock lock;

    public WakefulIntentService(String name) {
        super(name);
    }

    private static synchronized PowerManager.WakeLock getLock(Context context) {
        if (lock == null) {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WakefulIntentService.class.getName());
            lock.setReferenceCounted(true);
        }
        return lock;
    }

    /**
     * Starts a service's work and keeps the device awake until the service has done it.
     * @param context {@link Context}
     * @param intent the service and the work's parameters
     */
    public static void sendWakefulWork(Context context, Intent intent) {
        getLock(context).acquire();
        context.startService(intent);
    }

    /**
     * Sets (again) the alarms of the listener. Each alarm broadcasts to {@link AlarmReceiver}, which
     * hands the listener its work.
     * @param listener the {@link AlarmListener}
     * @param context {@link Context}
     */
    public static void scheduleAlarms(AlarmListener listener, Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class).setAction(listener.getClass().getName());
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        listener.scheduleAlarms((AlarmManager) context.getSystemService(Context.ALARM_SERVICE), pi, context);
    }

    /**
     * The work an alarm brings to a service that listens to it: the service runs once.
     * @param context {@link Context}
     */
    public void sendWakefulWork(Context context) {
        sendWakefulWork(context, new Intent(context, getClass()));
    }

    /**
     * Does the work, on the service's worker thread, while the device is kept awake.
     * @param intent the work's parameters
     */
    protected abstract void doWakefulWork(Intent intent);

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            doWakefulWork(intent);
        } finally {
            PowerManager.WakeLock held = getLock(this);
            if (held.isHeld()) {
                held.release();
            }
        }
    }
}
