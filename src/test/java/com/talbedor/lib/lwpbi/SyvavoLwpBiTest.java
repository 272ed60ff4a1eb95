/*
 * Writes visibility rows into the VisibilityDbAdapter table with dates set back to the previous
 * day, then checks SyvavoLwpBi.sendComputedTimes. While the server is down the call fails and
 * keeps the rows. Once the server is up it sends one ComputedVisibilities event for the past day
 * and returns the number of days sent. TestServer.start runs after the adapter's cached instance
 * is cleared, and runs again after the server is stopped.
 */
package com.talbedor.lib.lwpbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.google.gson.JsonObject;
import com.talbedor.lib.TestServer;
import com.talbedor.lib.lwpbi.db.VisibilityDbAdapter;
import com.talbedor.lib.lwpbi.utils.Funcs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Wallpaper visibility, as PsyScenarioController.update records it: the visible and hidden times are kept
 * in the SQLite table, and each past day is reported as one computed time, then deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class SyvavoLwpBiTest {

    @Test
    public void pastDaysAreComputedReportedAndDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Clears the adapter's static instance so it is built again for this test's application,
        // not reused from an earlier test.
        Field instance = VisibilityDbAdapter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        TestServer.start(context);

        // 14 hours before the start of today, so every row below falls on the previous day.
        long yesterday = Funcs.truncateToDay(new Date()).getTime() - 14 * 3600000L;
        record(VisibilityState.STATE.VISIBLE, yesterday, context);
        // Visible from t to t+60,000 gives 60,000 ms of visible time.
        record(VisibilityState.STATE.HIDDEN, yesterday + 60000, context);
        record(VisibilityState.STATE.VISIBLE, yesterday + 3600000, context);
        // The second visible stretch is 3,630,000 − 3,600,000 = 30,000 ms, which makes 90,000 ms
        // and a count of 2 in all.
        record(VisibilityState.STATE.HIDDEN, yesterday + 3630000, context);
        // Hidden again: no more visible time.
        record(VisibilityState.STATE.HIDDEN, yesterday + 3640000, context);
        // A row for today, which must not be reported as a past day.
        SyvavoLwpBi.recordVisible(context);

        // With the stats server down, the rows stay.
        TestServer.server.stop();
        // With the server stopped the send throws, and the rows must still be there to be sent
        // later.
        assertThrows(RuntimeException.class, () -> SyvavoLwpBi.sendComputedTimes(context));
        assertNotNull(VisibilityState.loadAll(context));
        TestServer.start(context);
        int events = TestServer.services.events().size();

        // Returns 1 because the one past day was sent.
        assertEquals(1, SyvavoLwpBi.sendComputedTimes(context));

        List<JsonObject> sent = TestServer.await(TestServer.services::events, events + 1);
        JsonObject event = sent.get(events);
        assertEquals("ComputedVisibilities", event.get("key").getAsString());
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(yesterday));
        // The data field is a JSON array string with one entry per day, holding the totals traced
        // above.
        assertEquals("[{\"date\":\"" + day + "\",\"visibleTime\":90000,\"count\":2}]", event.get("data").getAsString());
        assertNull(VisibilityState.loadAll(context));
        // Today's rows are not reported before the day is over.
        SyvavoLwpBi.recordHidden(context);
        // Today's hidden row gives no past day, so nothing is sent and 0 comes back.
        assertEquals(0, SyvavoLwpBi.sendComputedTimes(context));
    }

    /**
     * Saves a row with its creation date overwritten, which is how the test places rows in the
     * past.
     */
    private static void record(VisibilityState.STATE state, long time, Context context) {
        VisibilityState visibility = new VisibilityState(state);
        visibility.setCreationDate(new Date(time));
        visibility.save(context);
    }
}
