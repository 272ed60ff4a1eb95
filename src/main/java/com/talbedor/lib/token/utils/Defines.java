/*
 * Holds the library's process-wide settings in static fields, each filled by its init method only
 * while still null, so the first successful call wins and later calls change nothing.
 * SyvavoToken.initialize calls initDebug first, so debugEnabled is set before the other steps log
 * through Funcs.log, which stays silent while it is null. packageName feeds the request signature
 * and URL, and userAgent feeds the request headers.
 */
package com.talbedor.lib.token.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class Defines {
    public static Boolean debugEnabled = null;
    public static String packageName = null;
    public static Integer versionCode = null;
    public static String userAgent = null;
    public static String locale = null;


    ////////////////////////////////////////////////////////////////////////////
    static public void initDebug(Context context){

        if(debugEnabled == null){
            debugEnabled = readDebugMetaData(context, "SyvavoTokenLib:debug");
            Funcs.log("Debug started - LibVersion : 5");
        }
    }

    static public Boolean readDebugMetaData(Context context, String key){

        // Defaults to false, so a missing meta-data bundle or any failed lookup leaves debug
        // logging off.
        Boolean debugMd = false;

        try {

            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            Bundle bundle = appInfo.metaData;

            if(bundle != null){
                debugMd = bundle.getBoolean("SyvavoTokenLib:debug", false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return  debugMd;
    }
    ////////////////////////////////////////////////////////////////////////////

    static public void initPackageInfo(Context context) {
        if(packageName == null){
            packageName = context.getPackageName();
        }

        // If the package lookup throws, versionCode stays null and a later call tries again.
        if(versionCode == null){
            try {
                versionCode = context.getPackageManager().getPackageInfo(packageName, 0 ).versionCode;
            } catch (PackageManager.NameNotFoundException e) {}
        }
    }

    static public void initUserAgent(Context context){
        if(userAgent == null){
            WebView webView = new WebView(context);
            WebSettings webSettings = webView.getSettings();
            if(webSettings != null){
                userAgent = webSettings.getUserAgentString();
            }
            else{
                userAgent = "Undefined User-Agent";
            }
            Funcs.log("User-Agent : " + userAgent);

            // A user agent containing "sdk" in any letter case, as on an emulator, is replaced by
            // a fixed device string before any request sends it.
            if(userAgent.toLowerCase().contains("sdk")){

                userAgent = "Mozilla/5.0 (Linux; U; Android 2.3.7; en-gb; LT26i Build/6.0.A.3.73) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
                Funcs.log("Replacing emulator User Agent by : " + userAgent);
            }
        }
    }

    static public void initLocale(Context context){
        if(locale == null){
            // Uses the toString form of the configuration locale, for example en_GB.
            locale = context.getResources().getConfiguration().locale.toString();
        }
    }
}
