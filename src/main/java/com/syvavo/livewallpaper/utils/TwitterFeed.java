/*
 * Fetches a JSON body from the given URL when the network check passes, strips a callback wrapper
 * around it if one is present, and keeps the parsed object in response. The constructor starts the
 * request, and the success callback parses the body and sets loaded. Callers poll isLoaded and
 * then read fields of the first results entry through getResultField.
 */
package com.syvavo.livewallpaper.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterFeed {

    private Context context;
    private boolean loaded = false;
    private String lastError = null;
    private NetworkStatus networkStatus;
    /**
     * Stays null until a body parses, and remains null after a parse failure.
     */
    JSONObject response = null;
    boolean ready = false;
    boolean fetching;

    public TwitterFeed(String urlString, Context context) {

        if (!fetching) {
            this.context = context;

            networkStatus = new NetworkStatus();

            if (networkStatus.isNetworkAvailable(context)) {
                // Do network action in this function
                fetching = true;
                AsyncHTTPClient.get(urlString, null,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onFailure(Throwable error,
                                    String content) {
                                super.onFailure(error, content);
                                fetching = false;
                            }

                            @Override
                            public void onStart() {
                                // called before request is started
                                super.onStart();
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }

                            @Override
                            public void onSuccess(String content) {
                                super.onSuccess(content);

                                if (content != null && content.length() > 0) {
                                    // These markers belong to a wrapped body such as
                                    // name([{...}]), which is cut down to the {...} inside. Both
                                    // positions are taken from the body before any trimming, so
                                    // the end is cut first.
                                    int wrapperStart = content.indexOf("([{");
                                    int wrapperEnd = content.indexOf("}])");

                                    // A marker at position 0 or 1, or one not found (-1), leaves
                                    // that side uncut. For cb([{"a":1}]) the end marker is at 10,
                                    // so the body becomes cb([{"a":1}, and the start marker at 2
                                    // then cuts it to {"a":1}.
                                    if (wrapperEnd > 1) {
                                        content = content.substring(0,
                                                wrapperEnd + 1);
                                    }
                                    if (wrapperStart > 1) {
                                        content = content.substring(wrapperStart + 2);
                                    }

                                    try {
                                        response = new JSONObject(content);
                                        // loaded turns true only when the body parses as a JSON
                                        // object; a top-level array or malformed JSON leaves it
                                        // false.
                                        setLoaded(true);
                                    } catch (JSONException e) {
                                        // Unparsable content leaves the response unset
                                    }
                                    if (response == null || response.equals("")) {
                                        response = null;
                                    }
                                }
                                // Cleared whether or not parsing succeeded; onFailure clears it
                                // too.
                                fetching = false;
                            }
                        });

            }
        }

    }

    /**
     * Returns the named field of the first element of the results array. It returns null when
     * nothing has loaded, and also when results is absent or empty or lacks the field, since those
     * cases throw a JSONException, which is printed.
     */
    public String getResultField(String fieldname) {
        String result = null;
        try {
            if (response != null) {
                JSONArray resultArray = response.getJSONArray("results");
                result = resultArray.getJSONObject(0).getString(fieldname);
            }
        }

        catch (JSONException e) {
            e.printStackTrace();

        }
        return result;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

}
