package com.ralnevan.rn;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Responsible for making Http GET call. This is used for fetching a url and returning the response from the URL.
 *
 */
public class HttpHelper {

    /**
     *
     * @param pUrl
     *            Url from which to fetch the data out.
     * @return The parsed response.
     * @throws IOException
     *             when http connection to the pUrl fails.
     */
    public static Response fetch(final String pUrl) throws IOException {
        // Both timeouts are 20000 ms, and "json" makes the Accept header "application/json".
        // Passing null params leaves the URL unchanged.
        return request(pUrl, null, 20000, 20000, "json");
    }

    /**
     *
     *
     * @param pUrl
     *            The url to fetch from.
     * @param pParams
     *            The request parameters to the url.
     * @param pConnTimeout
     *            The time after which connection times out.
     * @param pReadTimeout
     *            The time after which read times out.
     * @param pResponseType
     *            The response type that we are expecting.
     *
     * @return The Parsed response.
     * @throws IOException
     *             when connecting to the url failed.
     */
    public static Response request(final String pUrl, final String pParams,
            final int pConnTimeout, final int pReadTimeout,
            final String pResponseType) throws IOException {
        String url = pUrl;

        // A null or empty parameter string leaves the URL as given. Otherwise the parameters are
        // added after a single "?", with no check for a query already in pUrl.
        if (pParams != null && !pParams.equals("")) {
            url += ("?" + pParams);
        }

        URL rnURL;
        rnURL = new URL(url);

        // No request is sent yet. Timeouts and headers must be set before readResponse calls
        // getInputStream, which is what connects.
        final URLConnection conn = rnURL.openConnection();
        conn.setReadTimeout(pReadTimeout);
        conn.setConnectTimeout(pConnTimeout);

        conn.addRequestProperty("Accept", "application/" + pResponseType);
        conn.setRequestProperty("Accept-Charset", "UTF-8");

        // The cast holds for http and https URLs. Any other scheme gives a connection that is not
        // an HttpURLConnection, and the cast throws ClassCastException.
        return readResponse((HttpURLConnection) conn);
    }

    /**
     *
     * @param pConnection
     *            a {@link java.net.HttpURLConnection HttpURLConnection} to the
     *            remote host.
     * @return The {@link Response Response}.
     * @throws IOException
     *             when reading response from connection fails.
     */
    private static Response readResponse(final HttpURLConnection pConnection)
            throws IOException {
        // This call sends the request. For an error status, HttpURLConnection throws IOException
        // here, so the lines below run only for non-error responses.
        final InputStream is = pConnection.getInputStream();
        final Response response = new Response();
        response.setHttpResponseCode(pConnection.getResponseCode());
        response.setHeaders(pConnection.getHeaderFields().entrySet());
        // readBody does not read from is. It calls pConnection.getInputStream() itself.
        final String rnResponseStr = readBody(is, pConnection);
        response.setServerResponseMessage(rnResponseStr);
        response.setHttpResponseMessage(pConnection.getResponseMessage());

        return response;
    }

    /**
     *
     * @param pInputStream
     *            Not read; the body is taken from the connection's own input
     *            stream.
     * @param pConnection
     *            This is provides the http Connection parameters to read the
     *            response. The contract of this is that its pre-condition is
     *            that the http request was executed successfully.
     * @return The response content
     * @throws IOException
     *             when reading the response from connection fails.
     */
    private static String readBody(final InputStream pInputStream,
            final HttpURLConnection pConnection) throws IOException {
        String responseStr = null;
        StringBuffer readBuffer = new StringBuffer();

        Reader reader = new InputStreamReader(pConnection.getInputStream(), "UTF-8");
        int ch;
        // Reads one char at a time, decoded from UTF-8 (the charset asked for), until end of stream.
        try {
            while ((ch = reader.read()) != -1) {
                readBuffer.append((char) ch);
            }
        } finally {
            reader.close();
        }

        // An empty body gives an empty string.
        if (readBuffer != null) {
            responseStr = readBuffer.toString();
            readBuffer = null;
        }
        return responseStr;
    }
}
