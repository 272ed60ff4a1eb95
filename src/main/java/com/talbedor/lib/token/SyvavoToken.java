package com.talbedor.lib.token;

import android.content.Context;

import com.talbedor.lib.token.utils.Crypto;
import com.talbedor.lib.token.utils.Defines;
import com.talbedor.lib.token.utils.Funcs;
import com.talbedor.lib.token.utils.RestFetcher;
import com.talbedor.lib.token.utils.Xorer;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

/**
 * SyvavoToken Library public interface.
 * =======================================
 *
 * SyvavoToken accesses the token REST server and returns a valid usable token.
 *
 * A valid token is a token which is still cached in memory and which the token date is valid ( < 59 min ).
 * When the token expired, if a token is asked, SyvavoToken will call the server to get a new one.
 * Call initialize() at the beginning of your app, before requesting a token.
 *
 * signRequest() builds the signature used to authenticate the token request.
 *
 */
public class SyvavoToken {

    /**
     * token and tokenDate are only ever set together, in fetchToken(). Being static, they are
     * shared by every caller in the process.
     */
    private static Date tokenDate = null;
    private static String token =  null;
    private static String clientSecret = null;


    /**
     * Return a valid token.
     * A new token is fetched from the server if one of these two situations is true :
     * 1] There is no existing token in memory ;
     * 2] In memory token is expired ( older than 59 min )
     *
     * Use the token returned by this method in your REST requests.
     *
     * @return : return a valid token if one is present in memory or by calling the REST server.
     *
     * @throws com.talbedor.lib.token.SyvavoToken.SyvavoLibException : thrown when the lib is not initialized or the client secret is not set.
     * @throws java.io.UnsupportedEncodingException
     * @throws java.security.NoSuchAlgorithmException
     */
    public synchronized static  String getToken() throws SyvavoLibException, UnsupportedEncodingException, NoSuchAlgorithmException {

        // getToken() is synchronized on the class, so only one caller at a time can find the cache
        // stale and start a fetch from here.
        if(hasToken() && !isTokenExpired()){
            //A valid token is in memory.
            Funcs.log("Found a valid token.");
            return token;
        }
        //No valid token present. We get a new one.
        Funcs.log("No valid token found.");
        return fetchToken();

    }

    private static Boolean hasToken(){
        Funcs.log("Checking if the token exists");
        // Returns a boxed Boolean, which getToken() unboxes.
        return token != null ? true : false;
    }

    private static boolean isTokenExpired(){
        boolean tokenExpired = true;
        Funcs.log("Checking if the token expired");
        // A null tokenDate counts as expired, so no token is returned before one has been fetched.
        if(tokenDate != null){
            Date now = new Date();
            // 3540000 ms is 59 minutes. A token fetched at t=0 ms stays valid up to and including
            // t=3540000 ms, because the check below uses >=.
            Long tokenExpiredDate = tokenDate.getTime() + 3540000L;
            if(tokenExpiredDate >= now.getTime()){
                tokenExpired = false;
            }
        }

        return tokenExpired;
    }

    /**
     * Set ClientSecret. Will be saved into memory
     * and used each time it's needed(token signature requests)
     *
     * @param secret : the client secret given by the service provider.
     */
    public static void setClientSecret(String secret) {
        // The secret is stored XORed. signRequest() XORs it again to get the plain value back. A
        // null secret throws from xorEncode(), which calls str.length().
        clientSecret = Xorer.xorEncode(secret);
    }


    /**
     * Fetch a new token from the REST server.
     *
     * @return : a new token. Will also update lib memory with this new token.
     *
     * @throws com.talbedor.lib.token.SyvavoToken.SyvavoLibException
     * @throws java.io.UnsupportedEncodingException
     * @throws java.security.NoSuchAlgorithmException
     */
    public static String fetchToken() throws SyvavoLibException, UnsupportedEncodingException, NoSuchAlgorithmException {
        String tokenFetched = RestFetcher.fetchTokenFromServer();
        // The date is taken after the server replies, so the 59 minutes count from receipt. If the
        // fetch throws, the previous token and date are kept.
        SyvavoToken.tokenDate = new Date();
        SyvavoToken.token = tokenFetched;
        Funcs.log("Token fetched.");
        return tokenFetched;
    }


    /**
     * Sign a request using clientSecret and timestamp.
     *
     * ClientSecret must has been defined via setClientSecret!
     *
     * @param timestamp : a timestamp to use in the signature. Should be the current timestamp
     *                  rounded to the lower hour (minutes and seconds set to zero).
     *
     * @return : the request signature, sent as the appSign part of the token request url.
     *
     * @throws com.talbedor.lib.token.SyvavoToken.SyvavoLibException : thrown is Something is wrong with initializing.(APP_PACKAGE/ClientSecret undef.)
     * @throws java.io.UnsupportedEncodingException
     * @throws java.security.NoSuchAlgorithmException
     */
    public static String signRequest(Long timestamp) throws SyvavoLibException, UnsupportedEncodingException, NoSuchAlgorithmException {

        if(clientSecret == null){
            throw new SyvavoLibException("Something is Wrong with CLIENT_SECRET. Did you set it ?");
        }

        if(Defines.packageName == null){
            throw new SyvavoLibException("APP_PACKAGE not define. Did you call initLib() ?");
        }

        // Xorer applied a second time restores the plain secret. The signed text is package name +
        // secret + timestamp in seconds, so "com.a" + "s" + 3600 gives "com.as3600".
        String dataToEncrypt = Defines.packageName + Xorer.xorEncode(clientSecret) + timestamp.toString();
        return Crypto.hash(dataToEncrypt);
    }

    public static class SyvavoLibException extends Exception{
        public SyvavoLibException(String message) {
            super(message);
        }
    }

    /**
     * initDebug runs first so the logs from the later steps are printed. initPackageInfo must run
     * before signRequest(), and before Xorer is first loaded, since Xorer's key reads the package
     * name.
     */
    public static void initialize(Context context){
        Defines.initDebug(context);
        Defines.initPackageInfo(context);
        // This creates a WebView, which Android requires on the UI thread, so initialize() must be
        // called there.
        Defines.initUserAgent(context);
        Defines.initLocale(context);
        Funcs.log("SyvavoTokenLib initialization.");
    }
}
