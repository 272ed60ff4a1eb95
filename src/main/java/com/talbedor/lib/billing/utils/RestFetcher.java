/*
 * Calls the billing REST service in two ways. It can fetch a nonce with a GET, or post store
 * transactions so the server can check them. Both requests carry the same three identity values:
 * the token, the package name and the user key. getNonce builds them through buildBaseParams and
 * the inherited buildFinalUrl. checkTransactions builds them again as multipart form fields. Each
 * call gets its RestTemplate from the inherited buildRestTemplate.
 */
package com.talbedor.lib.billing.utils;

import com.talbedor.lib.billing.PurchaseCheckResults;
import com.talbedor.lib.identification.SyvavoIdentification;
import com.talbedor.lib.token.SyvavoToken;
import com.talbedor.lib.token.utils.Defines;
import com.talbedor.lib.token.utils.Funcs;
import com.talbedor.lib.token.utils.RestUtils;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.model.Transaction;

import org.springframework.http.ContentCodingType;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;

public class RestFetcher extends RestUtils {

    public static Long getNonce() throws SyvavoToken.SyvavoLibException, UnsupportedEncodingException, NoSuchAlgorithmException {

        final String url = buildFinalUrl("https://api.example/Services/Rest/server/service/Billing/method/getnonce", buildBaseParams(), null);

        Funcs.log("Fetching nonce :" + url);

        HttpEntity<?> requestEntity = buildRequestEntity();

        // The reply body is read as text and parsed as a decimal long, so a body that is not a
        // number, or a null body, makes Long.parseLong throw NumberFormatException.
        return Long.parseLong(buildRestTemplate().exchange(url, HttpMethod.GET, requestEntity, String.class).getBody());
    }

    /**
     * Any exception from getting the token or the user key reaches the caller unchanged, so no
     * partial parameter map is ever returned.
     */
    public static HashMap buildBaseParams() throws SyvavoToken.SyvavoLibException, UnsupportedEncodingException, NoSuchAlgorithmException {

        String token = SyvavoToken.getToken();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("packageName", Defines.packageName);
        params.put("userKey", SyvavoIdentification.getUserKey());

        return params;
    }

    public static PurchaseCheckResults[] checkTransactions(Transaction[] transactions) throws SyvavoToken.SyvavoLibException, UnsupportedEncodingException, NoSuchAlgorithmException {
        BillingController.debug("Sending transactions on https://api.example/Services/Rest/server/service/Billing/method/checktransaction");

        Gson gson = new Gson();

        LinkedMultiValueMap<String, Object> vars = new LinkedMultiValueMap<String, Object>();
        vars.add("token", SyvavoToken.getToken());
        vars.add("packageName", Defines.packageName);
        vars.add("userKey", SyvavoIdentification.getUserKey());
        // Gson turns the whole transaction array into one JSON string, sent as a single form field
        // rather than one field per order.
        vars.add("orders", gson.toJson(transactions));

        // The token is kept out of the log
        BillingController.debug("with orders :" + gson.toJson(transactions));

        // The request goes out as multipart form data, while the reply is expected as JSON and may
        // come gzip-encoded.
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        headers.setAccept(Collections.singletonList(new MediaType("application", "json")));
        headers.setAcceptEncoding(ContentCodingType.GZIP);
        headers.setUserAgent(Defines.userAgent);

        HttpEntity<?> requestEntity = new HttpEntity<Object>(vars, headers);

        // The JSON reply is mapped straight onto a PurchaseCheckResults array, which is null when
        // the body is empty.
        return buildRestTemplate().exchange("https://api.example/Services/Rest/server/service/Billing/method/checktransaction", HttpMethod.POST, requestEntity, PurchaseCheckResults[].class).getBody();
    }
}
