/*
 * Handles the install referrer broadcast. It decodes the referrer string, stores it whole, splits
 * it into key=value pairs and stores the five utm keys in the ReferralParamsFile preferences.
 * utm_source is also reported to SyvavoBI and set as the EasyTracker campaign. Any other action,
 * or an empty or absent referrer, returns before anything is stored.
 */
package com.syvavo.livewallpaper.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.syvavo.livewallpaper.service.SyvavoContext;
import com.talbedor.lib.bi.SyvavoBI;
import com.talbedor.lib.lwpbi.SyvavoLwpBi;
import com.google.analytics.tracking.android.EasyTracker;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * This is the reciever invoked by the Google Play Store during installation and
 * will prep the analytics SDK for proper tracking.
 */
public class ReferrerReceiver extends BroadcastReceiver {

    /**
     * Only these keys are copied from the parsed referrer into preferences; any other pair is
     * dropped.
     */
    private static final String[] utmKeys = new String[]{
            "utm_source",
            "utm_medium",
            "utm_term",
            "utm_content",
            "utm_campaign"
    };

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Looking up a key touches the extras, so a failure while reading them throws
                // inside this try and the receiver returns before any initialisation or storage.
                extras.containsKey((String) null);
            }

        } catch (Exception e) {
            return;
        }

        try {
            SyvavoLwpBi.init(context);

        } catch (Exception e) {
            e.printStackTrace();
        }

        Map params = new HashMap();

        if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
            String referrer = intent.getStringExtra("referrer");

            if (referrer != null && referrer.length() != 0) {
                try {
                    // If decoding fails, the raw referrer is kept and used below.
                    referrer = URLDecoder.decode(referrer,
                            "UTF-8");
                } catch (Exception e) {
                    e.getStackTrace();
                }

                // The whole decoded string is stored under the key referrer before it is split.
                saveReferrer(context, referrer);

                // For a duplicate key the later pair wins, since put replaces the earlier value.
                for (String rawParam : referrer.split("&")) {
                    String[] paramPair = rawParam.split("=", -1);
                    // A piece without '=', such as "x" in "utm_source=a&x", gets an empty value.
                    // "a=b=c" keeps only "b".
                    params.put(paramPair[0], paramPair.length > 1 ? paramPair[1] : "");
                }

                saveReferralParams(context, params);

            } else {
                return;
            }

        } else {
            return;
        }
    }

    public static void saveReferralParams(Context context, Map params) {
        SharedPreferences referralParams = context.getSharedPreferences(
                "ReferralParamsFile", 0);
        SharedPreferences.Editor editor = referralParams.edit();
        String value;

        EasyTracker tracker = (EasyTracker) SyvavoContext.getService(context, "analytic");

        for (String key : utmKeys) {
            value = (String) params.get(key);
            if (value != null) {
                // Of the five keys only utm_source matches, so that value alone is logged and set
                // as the campaign, as in utm_source=store.
                if (key.contains("utm_source")) {
                    SyvavoBI.logEvent(context, key, value);

                    EasyTracker.getTracker().setCampaign(
                            key + "=" + value
                    );
                }
                // Empty values from pieces such as utm_medium= are stored as empty strings; keys
                // absent from this referrer leave earlier stored values untouched.
                editor.putString(key, value);
            }
        }
        // commit writes synchronously on the receiver's thread.
        editor.commit();
    }

    public static void saveReferrer(Context context, String referrer) {
        SharedPreferences referralParams = context.getSharedPreferences(
                "ReferralParamsFile", 0);
        SharedPreferences.Editor editor = referralParams.edit();

        editor.putString("referrer", referrer);
        editor.commit();
    }
}
