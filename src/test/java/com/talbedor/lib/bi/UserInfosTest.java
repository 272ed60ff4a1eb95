/*
 * Creates InstallPopupActivity under Robolectric with SecretApp and checks both the user record it
 * sends to the server TestServer starts and the UserInfos it keeps. The users list is read right
 * after create, with no await, so the send must be finished when create returns. The count taken
 * first lets the test find its record behind those left by earlier tests.
 */
package com.talbedor.lib.bi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.music.psy.activity.InstallPopupActivity;
import com.talbedor.lib.TestServer;
import com.talbedor.lib.identification.SyvavoIdentification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** User infos, as InstallPopupActivity sends them on the first start: kept in the preferences and sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestServer.SecretApp.class)
public class UserInfosTest {

    @Test
    public void userInfosAreKeptAndSent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestServer.start(context);
        int users = TestServer.services.users().size();

        Robolectric.buildActivity(InstallPopupActivity.class).create();

        List<JsonObject> sent = TestServer.services.users();
        assertEquals(users + 1, sent.size());
        JsonObject user = sent.get(users);
        String alias = user.get("alias").getAsString();
        // The alias is passed as the message so a failure shows the generated value.
        assertTrue(alias, alias.startsWith("sundae_"));
        // userKey must be the same identifier that SyvavoIdentification gives the rest of the
        // library.
        assertEquals(SyvavoIdentification.getIdentifier(), user.get("userKey").getAsString());
        assertEquals("UNKNOWN", user.get("sex").getAsString());
        // No birthday was given: none is sent or kept.
        assertFalse(user.has("birthday"));
        // Reads back what the activity stored locally. Each kept field must match what was sent.
        UserInfos kept = UserInfos.getUserInfos(context);
        assertEquals(alias, kept.getAlias());
        assertNull(kept.getBirthday());
        assertEquals(user.get("description").getAsString(), kept.getDescription());
    }
}
