package com.syvavo.livewallpaper.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * One asynchronous HTTP client shared by the feeds. It sends one request at a time: its requests
 * share one HTTP context, so two at once could go out with each other's Host. The handler's
 * callbacks come back on the thread that created the handler.
 */
public class AsyncHTTPClient {

    private static AsyncHttpClient client = new AsyncHttpClient();

    static {
        client.setThreadPool((ThreadPoolExecutor) Executors.newFixedThreadPool(1));
    }

    public static void get(String url, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
        client.get(url, params, responseHandler);
    }
}
