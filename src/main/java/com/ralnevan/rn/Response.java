package com.ralnevan.rn;

import java.util.Set;

/**
 * Used for storing the Response that was obtained from the Server.
 */
public class Response {

    /** The headers that came from the server. */
    private Set headers;

    /**
     * The status code reported by the connection, for example 200.
     */
    private int httpResponseCode;

    // A message returned by the Http Server
    private String httpResponseMessage;

    /**
     * The body text read from the connection.
     */
    private String serverResponseMessage;

    /**
     * Package-private, so only classes in this package, such as HttpHelper, create instances.
     */
    Response() {
    }

    /**
     *
     * @param pResponseMessage
     *            this is a message returned by the http server and would be
     *            something like 'OK' or 'FAILED'.
     */
    public void setHttpResponseMessage(final String pResponseMessage) {
        httpResponseMessage = pResponseMessage;
    }

    /**
     *
     * @param pHeaders the Header parameters returned by the server.
     */
    public void setHeaders(final Set pHeaders) {
        // The set is stored as passed. From HttpHelper it holds the entries of the connection's
        // header map, each mapping a header name to a list of values.
        headers = pHeaders;
    }

    /**
     *
     * @return the actual response code returned by the http server.
     */
    public int getHttpResponseCode() {
        return httpResponseCode;
    }

    /**
     *
     * @param pResponseCode
     *            this is a response code that is as a result of the http call
     *            made to the server.
     */
    public void setHttpResponseCode(final int pResponseCode) {
        httpResponseCode = pResponseCode;
    }

    /**
     *
     * @return returns the response message which is the result of the http
     *         call.
     */
    public String getServerResponseMessage() {
        return serverResponseMessage;
    }

    /**
     *
     * @param pServerResponseMessage
     *            this is the response message that is the result of the Http
     *            call.
     */
    public void setServerResponseMessage(final String pServerResponseMessage) {
        serverResponseMessage = pServerResponseMessage;
    }

    /**
     * Headers are not included in this string.
     */
    @Override
    public String toString() {
        return "httpResponseCode = " + httpResponseCode
                + " , httpResponseMessage = " + httpResponseMessage
                + " , serverResponseMessage = " + serverResponseMessage;
    }
}
