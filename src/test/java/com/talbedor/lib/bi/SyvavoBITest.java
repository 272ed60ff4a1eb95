/*
 * Drives SyvavoBI through two InitBiLib activity starts and direct logEvent calls, then reads what
 * reached the server TestServer starts. Event and token-request counts are taken first as
 * baselines because the server keeps traffic from earlier tests. Events are awaited because they
 * are sent off the test thread. ageToken moves the cached token's date back to either side of the
 * reuse limit, and SecretApp returns the test secret for syvavoBi_secretKey.
 */
package com.talbedor.lib.bi;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.JsonObject;
import com.music.psy.activity.InitBiLib;
import com.talbedor.lib.TestServer;
import com.talbedor.lib.identification.SyvavoIdentification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Events (InitBiLib's activation date at wallpaper start, then others): they reach the stats server with a
 * token, which is fetched once and reused for 59 minutes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestServer.SecretApp.class)
public class SyvavoBITest {

    @Test
    public void eventsReachStatsWithOneTokenFor59Minutes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestServer.start(context);
        int events = TestServer.services.events().size();
        int tokens = TestServer.tokenRequests();

        Robolectric.buildActivity(InitBiLib.class).create();
        // The second start must add no event: exactly two new events are expected below, the
        // activation date and user_init.
        Robolectric.buildActivity(InitBiLib.class).create();
        SyvavoBI.logEvent(context, "user_init", "2013-01-31 10:00:01");
        List<JsonObject> sent = TestServer.await(TestServer.services::events, events + 2);

        assertEquals(events + 2, sent.size());
        JsonObject first = sent.get(events);
        assertEquals("LWPActivationDate", first.get("key").getAsString());
        // 19 characters is the length of a yyyy-MM-dd HH:mm:ss value, such as the one logged for
        // user_init.
        assertEquals(19, first.get("value").getAsString().length());
        assertEquals(SyvavoIdentification.getIdentifier(), first.get("userKey").getAsString());
        assertEquals("user_init", sent.get(events + 1).get("key").getAsString());
        // Both events were sent with a single token request.
        assertEquals(tokens + 1, TestServer.tokenRequests());

        // 59 × 60000 = 3,540,000 ms. Going back 5 s less than that keeps the token inside its
        // reuse time, so no new request is made.
        TestServer.ageToken(59 * 60000L - 5000);
        SyvavoBI.logEvent(context, "LWPActivationDate", "later");
        assertEquals(events + 3, TestServer.await(TestServer.services::events, events + 3).size());
        assertEquals(tokens + 1, TestServer.tokenRequests());

        // 1 s past 59 minutes makes the token too old, so the next event fetches a second one.
        TestServer.ageToken(59 * 60000L + 1000);
        SyvavoBI.logEvent(context, "LWPActivationDate", "an hour later");
        assertEquals(events + 4, TestServer.await(TestServer.services::events, events + 4).size());
        assertEquals(tokens + 2, TestServer.tokenRequests());
    }
}
