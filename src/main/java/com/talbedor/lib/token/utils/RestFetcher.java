package com.talbedor.lib.token.utils;

import com.talbedor.lib.token.SyvavoToken;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 *   Rest Fetcher
 *
 * =======================
 *      Utils class for accessing and getting token from REST API
 *
 */
public class RestFetcher extends RestUtils{

    /**
     * Ask the REST server for a new token.
     * We access getToken rest service via rest template.
     *
     * We use SyvavoToken clientSecret to validate the request
     * on the server side. The signature is composed of this formula :
     *      sign = hash( APP_PACKAGE + CLIENT_SECRET + timestamp )
     *
     * The timestamp used for the request is equal to the current UNIX timestamp
     * rounded to the lower hour.
     *
     * @return : a token if the REST service can deliver one.
     *
     * @throws com.talbedor.lib.token.SyvavoToken.SyvavoLibException
     * @throws java.io.UnsupportedEncodingException
     * @throws java.security.NoSuchAlgorithmException
     */
    public static String fetchTokenFromServer() throws SyvavoToken.SyvavoLibException, UnsupportedEncodingException, NoSuchAlgorithmException {

        //Build timestamp.  Current timestamp rounded to the lower hours.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Rounds down to the hour in UTC, whatever the device's time zone, so 10:47:12.345 becomes
        // 10:00:00.000. The value is then divided by 1000, giving seconds: 3600000 ms becomes
        // 3600.
        calendar.setTime(new Date());
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        //UNIX timestamp
        Long timestamp = calendar.getTimeInMillis()/1000;

        //Build full url
        String uri = String.format("https://api.token-service.example/Services/Rest/server/service/Oauth/method/getToken/packageName/%s/appSign/%s/timestamp/%s/",
                Defines.packageName, SyvavoToken.signRequest(timestamp),timestamp);
        // In debug mode this logs the full URL, signature included.
        Funcs.log("Fetching token :"+uri);

        // The entity carries only headers. A non-2xx reply goes to the template's error handler,
        // and a 2xx body is returned as the token unchanged.
        HttpEntity request = buildRequestEntity();
        RestTemplate restTemplate = buildRestTemplate();

        //Send the request.
        ResponseEntity<String> result = restTemplate.exchange(uri, HttpMethod.GET, request, String.class);

        //Return the token
        return result.getBody();
    }
}
