/*
 * Checks TwitterFeed against local HTTP servers under Robolectric: a normal search answer, an
 * answer wrapped in a named callback, an error answer and a device with no network. Each test
 * builds a feed and makes no other call before waiting, so the constructor starts the request.
 * awaitFetch then pumps the main looper so the result is handled before isLoaded and
 * getResultField are read. The offline case skips awaitFetch and compares the StandInServer's
 * request count before and after instead.
 */
package com.syvavo.livewallpaper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.music.psy.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Runs the main looper until the feed's request has ended. */
    static void awaitFetch(TwitterFeed feed) throws Exception {
        // Gives up after 10 s. The main looper is idled before each check so a result posted back
        // to it gets handled, and the 20 ms sleep leaves time for work off the main thread.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (!feed.fetching) {
                return;
            }
            Thread.sleep(20);
        }
        // Reached only when fetching is still set after 10 s, so a hung request fails the test
        // instead of blocking it.
        throw new AssertionError("no answer");
    }

    @Test
    public void twitterFeedReadsTheLatestTweetOfTheAccount() throws Exception {
        // The server answers from the files under stubs/standin/data and logs each request as a
        // line such as "GET host/path?query".
        StandInServer server = StandInServer.start(new File("stubs/standin/data"));
        TwitterFeed feed = new TwitterFeed(context.getString(R.string.twitter_url), context);
        awaitFetch(feed);

        assertTrue(feed.isLoaded());
        // Index 1 is the file's second line, which the test takes as the tweet text the feed must
        // return.
        assertEquals(Files.readAllLines(new File("stubs/standin/data/twitter/psy_oppa.txt").toPath()).get(1),
                feed.getResultField("text"));
        // The logged query is percent-encoded: %3A is the colon of from:, and rpp=1 asks for one
        // result.
        assertTrue(server.getRequests().contains("GET search.twitter.com/search.json?q=from%3Apsy_oppa&rpp=1"));
    }

    @Test
    public void twitterFeedReadsAnAnswerWrappedInACallback() throws Exception {
        // Answers NAME([{"results":[{"text":"hi"}]}]) for the path /NAME
        HttpServer wrapping = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        wrapping.createContext("/", exchange -> {
            // The body is the path without its leading slash followed by the JSON in brackets, so
            // /cb answers cb([...]).
            byte[] body = (exchange.getRequestURI().getPath().substring(1) + "([{\"results\":[{\"text\":\"hi\"}]}])").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        wrapping.start();
        try {
            // Two different names show that the feed unwraps whatever callback name surrounds the
            // JSON, not one fixed name.
            for (String name : new String[] { "cb", "twitterCallback" }) {
                // Port 0 above lets the system pick a free port, which is read back here.
                TwitterFeed feed = new TwitterFeed("http://127.0.0.1:" + wrapping.getAddress().getPort() + "/" + name, context);
                awaitFetch(feed);
                assertTrue(name, feed.isLoaded());
                assertEquals("hi", feed.getResultField("text"));
            }
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            wrapping.stop(0);
        }
    }

    @Test
    public void twitterFeedThatFailsStaysUnloaded() throws Exception {
        StandInServer server = StandInServer.start(new File("stubs/standin/data"));
        // Same host but without the search query, so the feed gets no usable answer and must end
        // its fetch unloaded.
        TwitterFeed feed = new TwitterFeed("http://search.twitter.com/search.json", context);
        awaitFetch(feed);

        assertFalse(feed.isLoaded());
        // getResultField gives null rather than failing when nothing was loaded.
        assertNull(feed.getResultField("text"));

        int requests = server.getRequests().size();
        // The Robolectric shadow now reports no active network.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        feed = new TwitterFeed(context.getString(R.string.twitter_url), context);
        // With no fetch to wait for, a fixed pause and one looper pass replace awaitFetch. An
        // unchanged request count then shows the feed did not contact the server while offline.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();

        assertFalse(feed.isLoaded());
        assertEquals(requests, server.getRequests().size());
    }
}
