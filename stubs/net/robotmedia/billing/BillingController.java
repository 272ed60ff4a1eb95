/*
 * Stand-in for robotmedia's AndroidBillingLibrary BillingController (net.robotmedia.billing), which no
 * registry here serves. The app only logs through it (debug); nothing here buys, restores or
 * reports a purchase, so everything stays unpaid.
 */
package net.robotmedia.billing;

import android.util.Log;

public class BillingController {

    /** Debug log. */
    public static void debug(String message) {
        Log.d("BillingController", message);
    }
}
