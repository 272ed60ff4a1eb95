package com.talbedor.lib.bi;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.JsonObject;
import com.talbedor.lib.TestServer;
import com.talbedor.lib.identification.SyvavoIdentification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * User infos, as InstallPopupActivity sends them on the first start (that screen is not in the build yet,
 * so this makes its calls): kept in the preferences and sent to the stats server.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfosTest {

    @Test
    public void userInfosAreKeptAndSent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestServer.start(context);
        int users = TestServer.services.users().size();

        UserInfos userInfos = UserInfos.getUserInfos(context);
        userInfos.setAlias("sundae_1359626400000");
        userInfos.setDescription("unknown robolectric");
        userInfos.sendInfos(context);

        UserInfos kept = UserInfos.getUserInfos(context);
        assertEquals("sundae_1359626400000", kept.getAlias());
        assertEquals("unknown robolectric", kept.getDescription());
        List<JsonObject> sent = TestServer.services.users();
        assertEquals(users + 1, sent.size());
        JsonObject user = sent.get(users);
        assertEquals("sundae_1359626400000", user.get("alias").getAsString());
        assertEquals("unknown robolectric", user.get("description").getAsString());
        assertEquals(SyvavoIdentification.getIdentifier(), user.get("userKey").getAsString());
        assertEquals("UNKNOWN", user.get("sex").getAsString());
    }
}
