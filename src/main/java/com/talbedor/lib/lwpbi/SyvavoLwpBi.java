package com.talbedor.lib.lwpbi;

import android.content.Context;

import com.talbedor.lib.bi.SyvavoBI;
import com.talbedor.lib.lwpbi.utils.Defines;
import com.talbedor.lib.lwpbi.utils.Funcs;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SyvavoLwpBi {

    /**
     * One shared scheduler, where null means none is running. The scheduled task sets it back to
     * null after shutdown, so the next record call starts a new one.
     */
    static ScheduledExecutorService executor = null;

    /**
     * Initialize the Bi Lib and its dependencies
     */
    public static void init(final Context context) {
        // Setup runs only while Defines.initialized is null.
        if (Defines.initialized == null) {
            SyvavoBI.initLib(context);
            Defines.initialize(context);
            Funcs.log("SyvavoLwpBiLib initialization - Version 4");
        }
    }

    /**
     * Record the moment when the LWP becomes visible
     */
    public static void recordVisible(final Context context) {
        VisibilityState visibility = new VisibilityState(VisibilityState.STATE.VISIBLE);
        visibility.save(context);
        startScheduler(context);
    }

    /**
     * Record the moment when the LWP becomes hidden
     */
    public static void recordHidden(final Context context) {
        VisibilityState visibility = new VisibilityState(VisibilityState.STATE.HIDDEN);
        visibility.save(context);
        startScheduler(context);
    }

    /**
     * Compute visible time and visible count per day from past visibilities in db
     * */
    private static ComputedTime[] computeVisibleTimes(final VisibilityState[] visibilities) {
        ArrayList<ComputedTime> ret = new ArrayList<ComputedTime>();

        if (visibilities != null) {
            Long dayTimeVisible = 0L;
            Integer dayCountVisible = 0;
            VisibilityState previous = null;
            Date currentDay = null;

            for (VisibilityState visibility: visibilities){
                if (currentDay == null) {
                    currentDay = Funcs.truncateToDay(visibility.getCreationDate());
                }

                // A day change closes the running totals. Previous is kept, so a visible period
                // that crosses midnight is credited to the day of its HIDDEN row.
                if (!Funcs.isSameDay( currentDay, Funcs.truncateToDay(visibility.getCreationDate())) ) {
                    // Add current ComputedTime
                    ret.add(new ComputedTime(currentDay, dayTimeVisible.intValue(), dayCountVisible));

                    // New Day
                    currentDay = Funcs.truncateToDay(visibility.getCreationDate());

                    // Reset Day time & count
                    dayTimeVisible = 0L;
                    dayCountVisible = 0;
                }

                if (visibility.isVisible()){
                   dayCountVisible++;
                   // Only a visible state starts a new visible period
                   previous = visibility;

                } else {

                    if (previous != null) {
                        Long diff = visibility.getCreationDate().getTime() - previous.getCreationDate().getTime();
                        Funcs.log(currentDay.toString() + " visible : " + diff);
                        dayTimeVisible += diff;
                        // A later HIDDEN row adds nothing until a VISIBLE row starts a new period
                        previous = null;
                    }
                }
            }

            // Add last ComputedTime
            ret.add(new ComputedTime(currentDay, dayTimeVisible.intValue(), dayCountVisible));
        }

        for (ComputedTime item : ret) {
            Funcs.log(item.getDate().toString() + " : Visible time = " + item.getVisibleTime() + " ms / nbVisible :" + item.getCount());
        }

        return ret.toArray(new ComputedTime[ret.size()]);
    }

    /**
     * Send computed times as a SyvavoBI event, then delete the past visibilities
     */
    static int sendComputedTimes(final Context context) {
        Gson gson = Funcs.createGson();

        VisibilityState[] visibilities = VisibilityState.loadAll(context);
        ComputedTime[] items = computeVisibleTimes(visibilities);
        if (items.length > 0) {
            Funcs.log("Logging computed time");
            SyvavoBI.logEvent(context, "ComputedVisibilities", null, gson.toJson(items));

            Funcs.log("Deleting visibilities");
            // Deletes only after the event has been logged, so a failure while logging leaves the
            // rows for the next run. Only the rows computed above are deleted.
            for (VisibilityState visibility: visibilities){
                visibility.delete(context);
            }
        }

        return items.length;
    }

    /**
     * Launch a Scheduler that send Computed times every 3 hours
     */
    private static synchronized void startScheduler(final Context context) {
        if (executor == null) {
            Funcs.log("Launch of the ScheduledExecutor");
            executor = Executors.newScheduledThreadPool(1);
            // The first run comes 10800 s (3 hours) after start, then one every 3 hours. At a
            // fixed rate, a slow run delays the next one but never overlaps it.
            executor.scheduleAtFixedRate(new SendComputedTimesTask(context), 10800L, 10800L, TimeUnit.SECONDS);
        }
    }

    private static class SendComputedTimesTask implements Runnable {

        /**Class Variables*/
        private final Context context;

         /**Constructor*/
        SendComputedTimesTask(Context context) {
            this.context = context;
        }

         /**Methods*/
        @Override
        public void run() {
            // Exceptions are logged and swallowed, because an exception escaping run would cancel all
            // later runs of the fixed-rate schedule.
            try {
                int items = SyvavoLwpBi.sendComputedTimes(context);
                if (items == 0) {
                    Funcs.log("No more tasks. Shutting down ScheduledExecutor");
                    synchronized (SyvavoLwpBi.class) {
                        SyvavoLwpBi.executor.shutdown();
                        SyvavoLwpBi.executor = null;
                    }
                }
            } catch(Exception e){
                Funcs.log("Can't send Visibilities : " +  e.getMessage());
            }
        }
    }
}
