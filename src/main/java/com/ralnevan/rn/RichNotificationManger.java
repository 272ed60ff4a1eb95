package com.ralnevan.rn;

import android.content.Context;
import android.net.Uri;

import com.ralnevan.sdk.AppSettings;

/**
 * Where the rich notifications of this app and device are.
 */
public final class RichNotificationManger {

    private RichNotificationManger() {
    }

    /**
     * @param pContext {@link Context}
     * @return the device's inbox on the SDK server; its query already names the app and the device
     */
    public static String getInboxUrl(Context pContext) {
        return AppSettings.SERVER_URL + "rn/inbox?appKey=" + Uri.encode(AppSettings.getAppKey(pContext))
                + "&deviceToken=" + Uri.encode(AppSettings.getDeviceToken(pContext));
    }
}
