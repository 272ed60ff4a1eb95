package com.talbedor.lib.lwpbi;

import android.content.Context;

import com.talbedor.lib.lwpbi.utils.Funcs;

class SyvavoLwpBi$1 implements Runnable {

    /**Class Variables*/
    private final Context context;

     /**Constructor*/
    SyvavoLwpBi$1(Context context) {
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
