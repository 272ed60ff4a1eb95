/*
 * Sends an INSTALL_REFERRER broadcast to the app under Robolectric and checks three outcomes: the
 * referrer and its utm_ parameters in the ReferralParamsFile preferences, the campaign text on the
 * analytics Tracker, and a utm_source event on the server TestServer starts. A second broadcast
 * with unencoded text checks overwriting and empty values.
 */
package com.syvavo.livewallpaper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.JsonObject;
import com.talbedor.lib.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Install referrer: the campaign parameters are kept, and the source is sent to BI and analytics. */
@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest {

    @Test
    public void campaignParametersAreKeptAndSent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestServer.start(context);
        // The server may hold events from earlier tests, so this count is the index where the new
        // event lands.
        int events = TestServer.services.events().size();

        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
        // Percent-encoded: %3D is '=' and %26 is '&', and the kept referrer must be the decoded
        // text.
        intent.putExtra("referrer", "utm_source%3Dgoogle%26utm_medium%3Dcpc%26utm_campaign%3Dlaunch%26gclid%3Dx1");
        context.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so idling it makes the receiver run before
        // the checks.
        ShadowLooper.idleMainLooper();

        // Mode 0 is MODE_PRIVATE.
        SharedPreferences kept = context.getSharedPreferences("ReferralParamsFile", 0);
        assertEquals("utm_source=google&utm_medium=cpc&utm_campaign=launch&gclid=x1", kept.getString("referrer", null));
        assertEquals("google", kept.getString("utm_source", null));
        assertEquals("cpc", kept.getString("utm_medium", null));
        assertEquals("launch", kept.getString("utm_campaign", null));
        // The Tracker keeps every campaign text it is sent, so contains finds this one among them.
        assertTrue(EasyTracker.getTracker().campaigns.contains("utm_source=google"));
        // Events are sent off the test thread, so await polls for up to 10 s until one more is
        // there.
        List<JsonObject> sent = TestServer.await(TestServer.services::events, events + 1);
        assertEquals("utm_source", sent.get(events).get("key").getAsString());
        assertEquals("google", sent.get(events).get("value").getAsString());

        // Parameters without a value are kept empty
        intent.putExtra("referrer", "utm_source=mail&utm_term=&gclid");
        // Reusing the intent replaces its referrer extra. This text is already decoded: utm_term=
        // has an empty value, and gclid has no '=' at all.
        context.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
        // The new broadcast overwrites the earlier utm_source.
        assertEquals("mail", kept.getString("utm_source", null));
        assertEquals("", kept.getString("utm_term", null));
    }
}
