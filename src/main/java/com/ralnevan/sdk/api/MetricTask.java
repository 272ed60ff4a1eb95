package com.ralnevan.sdk.api;

import android.content.Context;

import com.ralnevan.sdk.metrics.MetricAction;
import com.ralnevan.sdk.metrics.MetricsReporter;

/**
 * Reports one metric; {@link RalnevanSDK#trackMetric} runs it on a thread of its own.
 */
class MetricTask implements Runnable {

    private final Context context;
    private final MetricAction action;
    private final String value;

    MetricTask(Context context, MetricAction action, String value) {
        this.context = context;
        this.action = action;
        this.value = value;
    }

    @Override
    public void run() {
        MetricsReporter.report(context, action, value);
    }
}
