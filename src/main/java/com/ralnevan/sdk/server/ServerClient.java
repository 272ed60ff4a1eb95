package com.ralnevan.sdk.server;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralnevan.rn.HttpHelper;
import com.ralnevan.sdk.AppSettings;
import com.ralnevan.sdk.Preferences;
import com.ralnevan.sdk.wi.WakefulIntentService;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Map;

/**
 * Talks to the SDK server for the app and the device, and starts the services that do the server work,
 * keeping the last work started until it is done so that it can be run again.
 */
public class ServerClient {

    /** The preference that keeps the work started and not yet done. */
    private static final String PENDING_WORK = "pendingServerWork";

    private final Context context;

    public ServerClient(Context context) {
        this.context = context;
    }

    /**
     * Starts the service's work.
     * @param service the service that does the work
     * @param params the work's parameters, passed as the intent's extras
     */
    public void start(WakefulIntentService service, Map<String, String> params) {
        Intent work = new Intent(context, service.getClass());
        for (Map.Entry<String, String> param : params.entrySet()) {
            work.putExtra(param.getKey(), param.getValue());
        }
        Preferences.putString(context, PENDING_WORK, work.toUri(0));
        WakefulIntentService.sendWakefulWork(context, work);
    }

    /**
     * Starts the kept work again, if there is one.
     */
    public void restart() {
        String work = Preferences.getString(context, PENDING_WORK, "");
        if (work.length() > 0) {
            try {
                WakefulIntentService.sendWakefulWork(context, Intent.parseUri(work, 0));
            } catch (URISyntaxException e) {
                reset();
            }
        }
    }

    /**
     * Forgets the kept work: it is done, or no longer wanted.
     */
    public void reset() {
        Preferences.putString(context, PENDING_WORK, "");
    }

    /**
     * Calls the SDK server.
     * @param path the call's path under {@link AppSettings#SERVER_URL}
     * @param params its parameters, sent with the app key and the device token; null values are left out
     * @return the server's answer
     * @throws IOException when the server cannot be reached or refuses the call
     */
    public String request(String path, Map<String, String> params) throws IOException {
        StringBuilder query = new StringBuilder("appKey=").append(Uri.encode(AppSettings.getAppKey(context)))
                .append("&deviceToken=").append(Uri.encode(AppSettings.getDeviceToken(context)));
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                query.append('&').append(param.getKey()).append('=').append(Uri.encode(param.getValue()));
            }
        }
        return HttpHelper.request(AppSettings.SERVER_URL + path, query.toString(), 20000, 20000, "json")
                .getServerResponseMessage();
    }
}
