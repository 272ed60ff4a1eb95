package com.talbedor.lib.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.talbedor.lib.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.springframework.web.client.ResourceAccessException;

import java.lang.reflect.Field;

/** A token request signed with another secret is refused, and the refusal is an error, never a token. */
@RunWith(RobolectricTestRunner.class)
public class SyvavoTokenTest {

    @Test
    public void wrongSecretGetsNoToken() throws Exception {
        TestServer.start(RuntimeEnvironment.getApplication());
        SyvavoToken.setClientSecret("not-the-secret");
        try {
            SyvavoToken.getToken();
            fail("a token for a wrong signature");
        } catch (ResourceAccessException e) {
            assertEquals("REST ERROR : Invalid signature", e.getCause().getMessage());
        } finally {
            SyvavoToken.setClientSecret(TestServer.SECRET);
        }
        Field token = SyvavoToken.class.getDeclaredField("token");
        token.setAccessible(true);
        assertNull(token.get(null));
    }
}
