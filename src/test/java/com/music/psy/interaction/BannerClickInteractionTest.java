/*
 * Robolectric tests of what a click on the banner_front layer starts. tapBannerShowing builds the
 * layer from the raw banner_front configuration through ConfigurationLayerFactory, sets the
 * engine's private state field by reflection, dispatches a click event and returns the next
 * activity the application started, or null. A tweet opens the twitter URL, and a title starts
 * nothing. A show opens the bandsintown URL unless a package named com.bandsintown is installed;
 * then it opens that package's ArtistDetailsActivity with the artist name.
 */
package com.music.psy.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.music.psy.R;
import com.music.psy.graphic.GLBannerGraphicEngine;
import com.music.psy.graphic.GLBannerGraphicEngine.BANNER_STATE;
import com.syvavo.livewallpaper.configuration.ConfigurationLayerFactory;
import com.syvavo.livewallpaper.scenario.AbstractLayer;

import java.lang.reflect.Field;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BannerClickInteractionTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The banner layer as the scenario engine builds it from the wallpaper's configuration, showing the state, tapped once. */
    private Intent tapBannerShowing(BANNER_STATE state) throws Exception {
        // The "\\A" delimiter makes next() return the whole resource as one string.
        String json = new Scanner(app.getResources().openRawResource(R.raw.banner_front), "UTF-8").useDelimiter("\\A").next();
        AbstractLayer layer = ConfigurationLayerFactory.createAbstractLayer(app,
                ConfigurationLayerFactory.parseLayer(app, new JSONObject(json)));
        // Setting the field directly puts the engine in the chosen state without loading any feed.
        Field shown = GLBannerGraphicEngine.class.getDeclaredField("state");
        shown.setAccessible(true);
        shown.set(layer.getGraphicEngine(), state);

        layer.dispatchEvent(app, new JSONObject().put("layer", "banner_front").put("event", "click"));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void tapOnTheTweetOpensTheTwitterPage() throws Exception {
        Intent intent = tapBannerShowing(BANNER_STATE.TWITTER_FEED);

        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(app.getString(R.string.twitter_bands_url), intent.getDataString());
        // A tap on the first title starts no activity.
        assertNull(tapBannerShowing(BANNER_STATE.BAND_TITLE1));
    }

    @Test
    public void tapOnTheShowOpensTheBandsInTownSiteOrApp() throws Exception {
        Intent intent = tapBannerShowing(BANNER_STATE.BANDS_IN_TOWN_FEED);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(app.getString(R.string.bandsintown_bands_url), intent.getDataString());

        PackageInfo bandsInTown = new PackageInfo();
        bandsInTown.packageName = "com.bandsintown";
        bandsInTown.applicationInfo = new ApplicationInfo();
        bandsInTown.applicationInfo.packageName = "com.bandsintown";
        // Once the package manager reports this package, the same click opens the app instead of
        // the site.
        shadowOf(app.getPackageManager()).installPackage(bandsInTown);
        intent = tapBannerShowing(BANNER_STATE.BANDS_IN_TOWN_FEED);

        assertEquals("com.bandsintown/.ArtistDetailsActivity", intent.getComponent().flattenToShortString());
        assertEquals(app.getString(R.string.bandsintown_artist_name), intent.getStringExtra("artist_name"));
    }
}
