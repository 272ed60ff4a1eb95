/*
 * Robolectric tests of the banner layer in a running wallpaper, with a StandInServer answering
 * feed requests from recorded files under stubs/standin/data. WallpaperDriver runs the wallpaper.
 * awaitFeeds pushes the banner's wall-clock timer an hour out and polls until both feeds have
 * loaded, so the state moves only through taps and advance(). requests() counts the server's
 * logged requests since "before" whose text contains a host, and awaitRequests waits for that
 * count. The first test follows the state cycle and its fades; the second starts offline and
 * checks which feeds are asked for again.
 */
package com.music.psy.graphic;

import static com.music.psy.graphic.GLBannerGraphicEngine.BANNER_STATE.BANDS_IN_TOWN_FEED;
import static com.music.psy.graphic.GLBannerGraphicEngine.BANNER_STATE.BAND_TITLE1;
import static com.music.psy.graphic.GLBannerGraphicEngine.BANNER_STATE.BAND_TITLE2;
import static com.music.psy.graphic.GLBannerGraphicEngine.BANNER_STATE.TWITTER_FEED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.music.psy.wallpaper.WallpaperDriver;
import com.syvavo.livewallpaper.utils.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/** The banner of the running wallpaper; a tap on the closed doors moves it on, as its 30 s timer does. */
@RunWith(RobolectricTestRunner.class)
public class BannerCycleTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences settings = app.getSharedPreferences("psy_settings", 0);
	/**
	 * Same date format as the prefix stored in "last_BIT_update_date".
	 */
	private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StandInServer server;
	private int before;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start(new File("stubs/standin/data"));
		// Requests already logged are skipped, so requests() counts only this test's.
		before = server.getRequests().size();
	}

	private static GLBannerGraphicEngine banner(WallpaperDriver d) throws Exception {
		// The banner engine is reached through the scenario object named "banner_front".
		return (GLBannerGraphicEngine) d.controller().getScenario().findObject("banner_front").getEngine();
	}

	/** Waits for the banner's two feeds; its timer, on the wall clock, is put off for the test. */
	public static GLBannerGraphicEngine awaitFeeds(WallpaperDriver d) throws Exception {
		GLBannerGraphicEngine banner = banner(d);
		// An hour-long period keeps the timer from firing during the test; the restart makes the
		// running timer use it.
		banner.refreshPeriodSeconds = 3600;
		banner.restartTimer();
		// Up to 1500 polls of 20 ms, about 30 s, idling the main looper each time so posted load
		// callbacks run; on timeout the loop just ends and later assertions fail.
		for (int i = 0; i < 1500 && !(banner.twitterFeed.isLoaded() && banner.bandsFeed.isLoaded()); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		return banner;
	}

	/** The file the banner's texture was decoded from. */
	private static String shownFile(GLBannerGraphicEngine banner) {
		// First texture of the banner plane's material, and the file path the shadow recorded for
		// it.
		return shadowOf(banner.getPlane().getMaterial().getTextureInfoList().get(0).getTexture()).getCreatedFromPath();
	}

	private long requests(String host) {
		List<String> all = server.getRequests();
		return all.subList(before, all.size()).stream().filter(r -> r.contains(host)).count();
	}

	/** Waits until this test has sent `count` requests to the host, and their answers have come. */
	private void awaitRequests(String host, int count) throws Exception {
		// Polls for up to about 30 s, then waits 100 ms and idles the looper so the answers'
		// handlers run; the final check also fails on extra requests, and with count 0 it only
		// waits and checks that none came.
		for (int i = 0; i < 1500 && requests(host) < count; i++)
			Thread.sleep(20);
		Thread.sleep(100);
		ShadowLooper.idleMainLooper();
		assertEquals(count, requests(host));
	}

	@Test
	public void bannerShowsTitleTweetTitleNextShowAndRoundAgainWithFades() throws Exception {
		WallpaperDriver d = new WallpaperDriver(false, 320, 470);
		GLBannerGraphicEngine banner = awaitFeeds(d);
		assertEquals(BAND_TITLE1, banner.getState());

		// The tap point used throughout for the doors.
		d.tap(240, 235);
		// The tap only starts a fade-out; the state changes once it ends, 0.5 s later, and then
		// fades back in, reaching full opacity within one more second.
		assertEquals(BAND_TITLE1, banner.getState());
		assertTrue(banner.getOpacity() < 1f);
		d.advance(0.5f);
		assertEquals(TWITTER_FEED, banner.getState());
		assertTrue(banner.getOpacity() < 1f);
		List<String> tweets = Files.readAllLines(new File("stubs/standin/data/twitter/psy_oppa.txt").toPath());
		// The tweet shown is the second line of the recorded file.
		assertEquals(tweets.get(1), banner.tweetText);
		assertEquals(FileUtils.getBitmapPath(app, "twitter.png"), shownFile(banner));
		d.advance(1f);
		assertEquals(1f, banner.getOpacity(), 0);

		// Advancing the frame clock 15 s leaves the tweet without a tap; 16 s later the show gives
		// way to the first title.
		d.advance(15f);
		assertEquals(BAND_TITLE2, banner.getState());
		d.tap(240, 235);
		d.advance(0.5f);
		assertEquals(BANDS_IN_TOWN_FEED, banner.getState());
		// The show's text ends with the city and venue from the recorded answer.
		assertTrue(banner.bandName.endsWith(" - Seoul - Example Stadium"));
		assertEquals(FileUtils.getBitmapPath(app, "bit.png"), shownFile(banner));
		// Fetching shows stores today's date in "last_BIT_update_date".
		assertTrue(settings.getString("last_BIT_update_date", "").startsWith(today));

		d.advance(16f);
		assertEquals(BAND_TITLE1, banner.getState());
		d.tap(240, 235);
		d.advance(0.5f);
		assertEquals(TWITTER_FEED, banner.getState());

		// The next day the artist has no show to come: the banner goes from the second title back
		// to the tweet.
		File data = folder.newFolder();
		Files.createDirectories(new File(data, "bandsintown").toPath());
		Files.write(new File(data, "bandsintown/PSY.txt").toPath(), "2012-10-01\tSeoul\tPast Hall\n".getBytes("UTF-8"));
		// A new server whose only show is in the past, and a last update date from that day, so
		// the next showing fetches the shows again.
		server = StandInServer.start(data);
		settings.edit().putString("last_BIT_update_date", "2012-10-01 10:00:00").commit();
		// Hiding the wallpaper and showing it again is what starts the new fetch.
		d.engine.onVisibilityChanged(false);
		d.engine.onVisibilityChanged(true);
		awaitFeeds(d);
		d.advance(16f);
		assertEquals(BAND_TITLE2, banner.getState());
		d.tap(240, 235);
		d.advance(0.5f);
		// With no show to come, the tap leaves the second title for the first and bit.png is
		// deleted; one more tap reaches the tweet.
		assertEquals(BAND_TITLE1, banner.getState());
		assertFalse(new File(FileUtils.getBitmapPath(app, "bit.png")).exists());
		d.tap(240, 235);
		d.advance(0.5f);
		assertEquals(TWITTER_FEED, banner.getState());
	}

	@Test
	public void feedThatFailsIsSkippedAndFetchedAgainWhileShowsAreFetchedOnceADay() throws Exception {
		// The shows count as fetched today, so showing the wallpaper again does not ask for them.
		settings.edit().putString("last_BIT_update_date", today + " 00:00:01").commit();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// No network while the driver is built, so the first feed loads fail; the network is back
		// right afterwards.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		WallpaperDriver d = new WallpaperDriver(false, 320, 470);
		GLBannerGraphicEngine banner = banner(d);
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// Shown again the same day: the shows are not fetched again.
		d.engine.onVisibilityChanged(false);
		d.engine.onVisibilityChanged(true);

		// The tweet could not be had: the banner goes on to the next title and asks again.
		d.tap(240, 235);
		d.advance(0.5f);
		assertEquals(BAND_TITLE2, banner.getState());
		// The failed tweet is asked for again once, and the shows not at all.
		awaitRequests("search.twitter.com", 1);
		awaitRequests("api.bandsintown.com", 0);

		d.tap(240, 235);
		d.advance(0.5f);
		assertEquals(BAND_TITLE1, banner.getState());
		// Passing the show state that never loaded asks for the shows once.
		awaitRequests("api.bandsintown.com", 1);
		d.tap(240, 235);
		d.advance(0.5f);
		assertEquals(TWITTER_FEED, banner.getState());
		// After its retry the tweet loaded, so the banner shows it.
		assertFalse(banner.isHidden());
	}
}
