/*
 * Abstract results listener that keeps the Activity it is built with and leaves subclasses to
 * handle an array of purchase check results.
 */
package com.talbedor.lib.billing;

import android.app.Activity;

import unnamed.ResultsListener;

public abstract class SyvavoBillingObserver implements ResultsListener {
	private final Activity activity;

	public SyvavoBillingObserver(Activity activity) {
        this.activity = activity;
    }

    protected abstract void onResultsReceived(final PurchaseCheckResults[] results);
}
