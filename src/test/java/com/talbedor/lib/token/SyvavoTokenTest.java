/*
 * Checks SyvavoToken.getToken and RestUtils against the server TestServer starts. A wrong client
 * secret gets an error and leaves no cached token. The timestamp in the token request is a whole
 * UTC hour even in a half-hour zone. A plain-text error page still ends in a
 * ResourceAccessException. The secret and the default zone are static JVM state, so each test that
 * changes one restores it in finally.
 */
package com.talbedor.lib.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.talbedor.lib.TestServer;
import com.talbedor.lib.token.utils.RestUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.ResourceAccessException;

import java.lang.reflect.Field;
import java.util.List;
import java.util.TimeZone;

/** A token request signed with another secret is refused, and the refusal is an error, never a token. */
@RunWith(RobolectricTestRunner.class)
public class SyvavoTokenTest {

    @Test
    public void wrongSecretGetsNoToken() throws Exception {
        TestServer.start(RuntimeEnvironment.getApplication());
        // The request is signed with this secret, which the server does not know.
        SyvavoToken.setClientSecret("not-the-secret");
        try {
            SyvavoToken.getToken();
            fail("a token for a wrong signature");
        } catch (ResourceAccessException e) {
            // The cause carries the server's error text.
            assertEquals("REST ERROR : Invalid signature", e.getCause().getMessage());
        } finally {
            SyvavoToken.setClientSecret(TestServer.SECRET);
        }
        Field token = SyvavoToken.class.getDeclaredField("token");
        token.setAccessible(true);
        // TestServer.start cleared the token, so null here shows the refusal stored nothing.
        assertNull(token.get(null));
    }

    @Test
    public void tokenTimestampIsTheUnixHourInAHalfHourZone() throws Exception {
        TestServer.start(RuntimeEnvironment.getApplication());
        TimeZone zone = TimeZone.getDefault();
        // Asia/Kolkata is UTC+5:30, so the start of a local hour lies 30 minutes off a UTC hour.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            SyvavoToken.getToken();
        } finally {
            TimeZone.setDefault(zone);
        }
        List<String> requests = TestServer.server.getRequests();
        String request = requests.get(requests.size() - 1);
        // Pulls the digits of the /timestamp/ path segment out of the last logged request.
        long timestamp = Long.parseLong(request.replaceFirst(".*/timestamp/(\\d+)/.*", "$1"));
        // Epoch seconds divisible by 3600 mark a whole UTC hour. Truncating to the local hour
        // would leave a remainder of 1800: 10:45 local is 05:15 UTC, and the local hour start of
        // 10:00 is 04:30 UTC.
        assertEquals(0, timestamp % 3600);
    }

    /** A refusal whose body is plain text (not the JSON error) is still an I/O error. */
    @Test
    public void plainTextRefusalIsAnIOError() throws Exception {
        TestServer.start(RuntimeEnvironment.getApplication());
        try {
            // The anonymous subclass's initializer block makes the call from inside a RestUtils
            // type.
            new RestUtils() {{
                // Posts an empty form to a path the server has no page for.
                doHttpPost("https://stats.example/no-such-page", new LinkedMultiValueMap<String, String>());
            }};
            fail("no error for a 404");
        } catch (ResourceAccessException e) {
            // Note the two spaces after the colon.
            assertEquals("REST ERROR :  UNKNOWN ERROR", e.getCause().getMessage());
        }
    }
}
