package com.talbedor.lib;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.music.psy.R;

import com.talbedor.lib.lwpbi.SyvavoLwpBi;
import com.talbedor.lib.token.SyvavoToken;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.TalbedorEndpoints;

/** The stand-in token, stats and billing server, run with a secret that only the tests know. */
public class TestServer {

    public static final String SECRET = "test-client-secret";

    public static StandInServer server;
    public static TalbedorEndpoints services;

    /** Starts the server, then sets the libraries up as the app's callers do, with the test secret and no token yet. */
    public static void start(Context context) throws Exception {
        File data = new File("target/standin-talbedor");
        data.mkdirs();
        Files.write(new File(data, "token-secret").toPath(), SECRET.getBytes(StandardCharsets.UTF_8));
        server = StandInServer.start(data);
        services = TalbedorEndpoints.of(server);
        SyvavoToken.setClientSecret(SECRET);
        ageToken(null);
        SyvavoLwpBi.init(context);
    }

    /** The app, with the test secret in place of the shipped (empty) syvavoBi_secretKey. */
    public static class SecretApp extends Application {
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources shipped = super.getResources();
                resources = new Resources(shipped.getAssets(), shipped.getDisplayMetrics(), shipped.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.syvavoBi_secretKey ? SECRET : super.getString(id);
                    }
                };
            }
            return resources;
        }
    }

    /** Makes the cached token this old (ms), or drops it (null). */
    public static void ageToken(Long age) throws Exception {
        Field date = SyvavoToken.class.getDeclaredField("tokenDate");
        date.setAccessible(true);
        date.set(null, age == null ? null : new Date(System.currentTimeMillis() - age));
        if (age == null) {
            Field token = SyvavoToken.class.getDeclaredField("token");
            token.setAccessible(true);
            token.set(null, null);
        }
    }

    public static int tokenRequests() {
        int count = 0;
        for (String request : server.getRequests()) {
            count += request.contains("/method/getToken/") ? 1 : 0;
        }
        return count;
    }

    /** Waits up to 10 s for the list to hold at least size items (the events are sent on the library's thread). */
    public static <T> List<T> await(Callable<List<T>> list, int size) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(50)) {
            List<T> items = list.call();
            if (items.size() >= size || System.currentTimeMillis() > end) {
                return items;
            }
        }
    }
}
