package com.syvavo.livewallpaper.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * One asynchronous HTTP client shared by the feeds. The handler's callbacks come back on the
 * thread that created the handler.
 */
public class AsyncHTTPClient {

    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
        client.get(url, params, responseHandler);
    }
}
