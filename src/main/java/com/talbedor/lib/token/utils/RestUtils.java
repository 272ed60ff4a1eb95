package com.talbedor.lib.token.utils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import org.springframework.http.ContentCodingType;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

/**
 * Utilities for using rest api in Android applications.
 */
public class RestUtils {

    /**
     * Build and return a new http entity,
     * with Accept, Accept-Encoding and User-Agent headers.
     *
     * @return an HttpEntity to use with our Rest requests.
     */
    protected static HttpEntity buildRequestEntity(){

        final HttpHeaders requestHeaders = new HttpHeaders();

        requestHeaders.setAccept(Collections.singletonList(new MediaType("application","json")));
        requestHeaders.setAcceptEncoding(ContentCodingType.GZIP);
        // Defines.userAgent is null until initialize() has run.
        requestHeaders.setUserAgent(Defines.userAgent);

        return new HttpEntity(requestHeaders);
    }

    /**
     * Build and return a rest template
     *
     * @return a rest template with message converters and error handler set.
     */
    protected static RestTemplate buildRestTemplate(){

        //Initiate the client httpObject factory.
        HttpComponentsClientHttpRequestFactory httpObjectFactory = new HttpComponentsClientHttpRequestFactory();
        httpObjectFactory.setConnectTimeout(15000);

        //Initiate Rest template.
        RestTemplate restTemplate = new RestTemplate(httpObjectFactory);

        //Modify rest template to be able
        //to handle different type of data.
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        // These converters are appended after the template's own list. The template uses the first
        // converter that can handle a type, so these only apply where no earlier one matches.
        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
        // Every non-2xx reply is turned into an IOException by this handler.
        restTemplate.setErrorHandler(buildResponseHandler());
        return restTemplate;
    }

    /**
     * This builds its own RestTemplate rather than calling buildRestTemplate(), so only the error
     * handler is shared with it.
     */
    protected static String doHttpPost(String url, LinkedMultiValueMap<String, String> values){

        // create headers
        HttpHeaders headers = new HttpHeaders();
        // set `content-type` header
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);

        // build the request
        HttpEntity<LinkedMultiValueMap<String, String>> request = new HttpEntity<LinkedMultiValueMap<String, String>>(values, headers);

        // create the rest template
        RestTemplate restTemplate = new RestTemplate(true);

        //Add exception handling.
        restTemplate.setErrorHandler(buildResponseHandler());

        // make an HTTP POST request with headers
        ResponseEntity<String> result = restTemplate.exchange(url, HttpMethod.POST, request, String.class);

        return result.getBody();
    }
    /**
     * Keys and values are inserted as given. Path pairs follow HashMap order, which is
     * unspecified: {a=1} appends "/a/1".
     */
    protected static String buildFinalUrl(String url, HashMap pathParams, HashMap queryParams){

        if(pathParams != null){

            for (Object o : pathParams.entrySet()) {

                Map.Entry pairs = (Map.Entry)o;

                url += "/" + pairs.getKey() + "/" +  pairs.getValue();
            }
        }

        // An empty or null map adds no "?". Every pair ends with "&", so {k=v} gives "?k=v&".
        if(queryParams != null && queryParams.size() > 0){

            url += "?";

            for (Object o : queryParams.entrySet()) {

                Map.Entry pairs = (Map.Entry)o;

                url += pairs.getKey() + "=" +  pairs.getValue() + "&";
            }
        }

        return url;
    }

    /**
     * Things to do when any error (any non-2xx status) occurs while using REST API.
     */
    private static ResponseErrorHandler buildResponseHandler(){
        return new ResponseErrorHandler() {
            @Override
            public boolean hasError(ClientHttpResponse response) throws IOException {
                // Integer division: 204/100 is 2, so no error. 301/100 is 3, so redirects count as
                // errors too.
                return (response.getRawStatusCode() / 100 != 2);
            }

            @Override
            public void handleError(ClientHttpResponse response) throws IOException {

                Funcs.log("RestTemplate HandleError -- status code : " + response.getStatusCode());

                Gson gson = new Gson();

                // No charset is given, so the body is decoded with the platform default.
                InputStreamReader isReader = new InputStreamReader(response.getBody());

                // The raw body is logged in full in debug mode.
                String jsonString = Funcs.readAll(isReader);
                Funcs.log("Raw Response : " + jsonString);

                //Return custom exception with informations.
                SyvavoRestError syvavoRestError = null;
                try {
                    syvavoRestError = gson.fromJson(jsonString, SyvavoRestError.class);
                } catch (JsonSyntaxException e) {
                    // Not JSON: the error stays null.
                }

                // This always throws. An empty body, or one that is not JSON (an HTML or text
                // page), gives the UNKNOWN message. A missing "message" field prints
                // "REST ERROR : null".
                if(syvavoRestError != null){
                    throw new IOException(syvavoRestError.toString());
                }
                else{
                    throw new IOException("REST ERROR :  UNKNOWN ERROR");
                }

            }
        };
    }

    /**
     * Error returned by the REST server,
     * deserialized with Gson.
     */
    public static class SyvavoRestError {

        /** REST server error message. */
        @SerializedName("message")
        public String message;

        @Override
        public String toString() {
            return "REST ERROR : " + message;
        }
    }
}
