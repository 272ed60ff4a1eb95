package com.ralnevan.sdk.metrics;

import android.content.Context;

import com.ralnevan.sdk.Preferences;
import com.ralnevan.sdk.alarm.AlarmTimeFormat;
import com.ralnevan.sdk.logging.Logger;
import com.ralnevan.sdk.server.ServerClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reports the user's actions to the SDK server. Metrics the server could not take are kept and sent
 * before the next one.
 */
public final class MetricsReporter {

    /** The preference that keeps the metrics not sent yet, oldest first, as a JSON array. */
    private static final String UNSENT = "unsentMetrics";

    private MetricsReporter() {
    }

    /**
     * Reports one action, after any kept ones.
     * @param context {@link Context}
     * @param action the {@link MetricAction}
     * @param value what goes with it, or null
     */
    public static synchronized void report(Context context, MetricAction action, String value) {
        try {
            JSONArray unsent = new JSONArray(Preferences.getString(context, UNSENT, "[]"));
            unsent.put(new JSONObject().put("action", action.name()).put("value", value)
                    .put("time", AlarmTimeFormat.format(new Date())));
            ServerClient client = new ServerClient(context);
            int sent = 0;
            try {
                for (; sent < unsent.length(); sent++) {
                    JSONObject metric = unsent.getJSONObject(sent);
                    Map<String, String> params = new HashMap<String, String>();
                    for (Iterator<String> keys = metric.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        params.put(key, metric.getString(key));
                    }
                    client.request("metrics", params);
                }
            } catch (IOException e) {
                Logger.log("Metrics kept for later: " + e);
            }
            JSONArray left = new JSONArray();
            for (int i = sent; i < unsent.length(); i++) {
                left.put(unsent.get(i));
            }
            Preferences.putString(context, UNSENT, left.toString());
        } catch (JSONException e) {
            reset(context);
        }
    }

    /**
     * Drops the kept metrics.
     * @param context {@link Context}
     */
    public static synchronized void reset(Context context) {
        Preferences.putString(context, UNSENT, "[]");
    }
}
