/*
 * Performs a synchronous GET and returns the response body decoded as UTF-8. The shared instance
 * holds no fields, so one object serves every caller.
 */
package com.syvavo.livewallpaper.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP GET of a URL with its parameters in the query string; the body comes back as a
 * String. An answer other than 200 throws.
 */
public class URLLib {

    public static final URLLib client = new URLLib();

    public String fetch(String url, Map<String, String> params) throws IOException {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // The first parameter starts the query with ? and the others join with &, so a
                // single entry q with value a b gives ?q=a+b, because URLEncoder writes spaces as
                // +.
                query.append(query.length() == 0 ? "?" : "&");
                query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=');
                query.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
        try {
            // getResponseCode sends the request, so an answer other than 200 throws before any
            // body is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + ": HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies chunks into memory until read signals the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            // Runs on both success and failure, so the connection is released either way.
            connection.disconnect();
        }
    }
}
