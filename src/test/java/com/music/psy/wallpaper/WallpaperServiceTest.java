/*
 * Drives the live wallpaper through WallpaperDriver on a 320x470 surface, then checks which
 * objects the renderer holds, where the door planes sit, which activity was started and which clip
 * the last shadow media player is playing. setUp records every shadow player as it is created, so
 * clip() can look at the newest one. visible(), engine() and layout() read the renderer and the
 * scenario controller that the driver reaches by reflection. Each test builds its own driver, acts
 * through taps, broadcasts, visibility or surface changes, and advances the main looper so that
 * animations and timers run before it asserts.
 */
package com.music.psy.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.music.psy.activity.InitBiLib;
import com.music.psy.activity.Settings;
import com.music.psy.activity.StoreUpsellActivity;
import com.music.psy.graphic.BannerCycleTest;
import com.music.psy.graphic.GLBannerGraphicEngine;
import com.syvavo.livewallpaper.graphic.GLPlaneGraphicEngine;
import com.syvavo.livewallpaper.scenario.AbstractLayer;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.GraphicEngine;
import com.syvavo.livewallpaper.utils.FileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import rajawali.BaseObject3D;

/** The live wallpaper, started as Android starts it, on a 320x470 screen (scene units are pixels, origin in the middle). */
@RunWith(RobolectricTestRunner.class)
public class WallpaperServiceTest {

    private Application app;
    private SharedPreferences prefs;
    /**
     * JUnit makes a new test instance for each test, so this list only holds the players created
     * during the current test, in creation order. players.get(0) is the first of them, and clip()
     * uses the last.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    /**
     * The create listener must be in place before a driver is built, or the players made while the
     * wallpaper starts would go unrecorded.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Tests write AudioVolume, icon_box and tutorial_displayed into this file to steer the
        // wallpaper.
        prefs = app.getSharedPreferences("psy_settings", 0);
        ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> players.add(shadow));
    }

    /**
     * Only the renderer's direct children are named, and the set merges duplicate names.
     */
    private Set<String> visible(WallpaperDriver d) {
        Set<String> names = new HashSet<String>();
        for (BaseObject3D o : d.renderer().getChildren()) {
            names.add(o.getName());
        }
        return names;
    }

    /**
     * Fails with a NullPointerException if the current scenario has no layer of that name.
     */
    private GraphicEngine engine(WallpaperDriver d, String layer) throws Exception {
        return d.controller().getScenario().findObject(layer).getEngine();
    }

    /** The clip playing, or null. */
    private String clip() {
        // Throws IndexOutOfBoundsException if no player has been created yet. An earlier player
        // that is still started is not seen.
        ShadowMediaPlayer player = players.get(players.size() - 1);
        // A match needs both the STARTED state and a data source equal to the raw resource of that
        // name, so a paused or stopped player, or another source, gives null.
        for (String clip : new String[] {"intro1", "intro2", "intro3", "intro4", "sexy_lady", "ttwiineun_nom"}) {
            if (player.getState() == ShadowMediaPlayer.State.STARTED && player.getDataSource().equals(
                    DataSource.toDataSource(app, Uri.parse("android.resource://com.music.psy/raw/" + clip)))) {
                return clip;
            }
        }
        return null;
    }

    @Test
    public void startShowsTheClosedDoorsLogoAndBannerTitle() throws Exception {
        WallpaperDriver d = new WallpaperDriver(false, 320, 470);

        // The set must match exactly: any extra object on screen fails the test.
        assertEquals(new HashSet<String>(Arrays.asList("layer_wallpaper", "door_left", "door_right",
                "banner_front_fade_panel", "banner_front", "psy_logo")), visible(d));
        assertEquals("front_banner_logo", engine(d, "banner_front").getTexture().getName());
        // A closed left door sits at -79.9, which is -0.17 × 470, the surface height. The rotation
        // test checks the same factor against a landscape height: -0.17 × 320.
        assertEquals(-79.9f, engine(d, "door_left").getObject().getX(), 0.1f);
        assertEquals(InitBiLib.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void doubleTapOpensTheDoorsOntoTheDanceAndClosesThemAfterThePause() throws Exception {
        // Expected back as a player volume of 0.4, that is 40 / 100.
        prefs.edit().putFloat("AudioVolume", 40).commit();
        WallpaperDriver d = new WallpaperDriver(false, 320, 470);
        GLPlaneGraphicEngine door = (GLPlaneGraphicEngine) engine(d, "door_left");
        GLBannerGraphicEngine banner = BannerCycleTest.awaitFeeds(d);

        // The left door, at mid height, since 235 is 470 / 2.
        d.doubleTap(80, 235);
        String first = clip();
        // The first clip from a double tap is one of intro2, intro3 or intro4, never intro1.
        assertTrue(first, first.matches("intro[234]"));
        assertEquals(0.4f, players.get(0).getLeftVolume(), 0.001f);
        d.advance(1f);
        // After one second the left door has slid three quarters of its width to the left.
        assertEquals(-0.75f * door.getWidth(), door.getPlane().getX(), 0.01f);
        assertTrue(visible(d).contains("psy_dance"));
        assertTrue(banner.getOpacity() < 1f);

        // Four seconds after the double tap the doors are closed again, the dance is gone and no
        // clip plays.
        d.advance(3f);
        assertEquals(-79.9f, door.getPlane().getX(), 0.1f);
        assertFalse(visible(d).contains("psy_dance"));
        assertNull(clip());
        // The banner answers taps again: it fades out for its next state.
        float opacity = banner.getOpacity();
        d.tap(80, 235);
        d.advance(0.1f);
        // The banner either faded further or has already hidden.
        assertTrue(banner.getOpacity() < opacity || banner.isHidden());

        // A double tap on the right door picks a clip other than the first one.
        d.doubleTap(240, 235);
        assertNotEquals(first, clip());
    }

    @Test
    public void tapOnClosedDoorMovesTheBannerOn() throws Exception {
        WallpaperDriver d = new WallpaperDriver(false, 320, 470);
        GLBannerGraphicEngine banner = (GLBannerGraphicEngine) engine(d, "banner_front");

        // A single tap on a closed door, then time for the banner's fade.
        d.tap(240, 235);
        d.advance(3f);
        assertNotEquals(GLBannerGraphicEngine.BANNER_STATE.BAND_TITLE1, banner.getState());
    }

    @Test
    public void logoOpensTheUpsellFirstThenSettingsAndHidesWhenTurnedOff() throws Exception {
        WallpaperDriver d = new WallpaperDriver(false, 320, 470);
        // Drains the InitBiLib start made at launch, so the next read sees only what the tap
        // opened.
        shadowOf(app).getNextStartedActivity();

        // Screen (272,432) is scene (112,-197): x = 272 - 160 and y = 235 - 432, because the scene
        // origin is the middle of the screen and its y grows upward.
        d.tap(272, 432);
        assertEquals(StoreUpsellActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // While tutorial_displayed is unset, the logo opens the upsell and logs this view.
        assertTrue(EasyTracker.getTracker().views.contains("Settings Icon First Touch Tutorial Activation"));

        prefs.edit().putBoolean("tutorial_displayed", true).commit();
        d.tap(272, 432);
        assertEquals(Settings.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        prefs.edit().putBoolean("icon_box", false).commit();
        // This local broadcast makes the wallpaper read its preferences again. The advance lets
        // the change take effect before the check.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.syvavo.event.preferences"));
        d.advance(0.1f);
        assertFalse(visible(d).contains("psy_logo"));
    }

    @Test
    public void smsAndEmailPlayTheirDanceOneAfterTheOther() throws Exception {
        WallpaperDriver d = new WallpaperDriver(false, 320, 470);
        GLPlaneGraphicEngine door = (GLPlaneGraphicEngine) engine(d, "door_left");

        // A system SMS broadcast, then an unread-mail change 0.1 s later, so that two
        // notifications are queued.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        d.advance(0.1f);
        app.sendBroadcast(new Intent("android.intent.action.PROVIDER_CHANGED", Uri.parse("content://gmail-ls/unread/inbox")));
        d.advance(2f);
        Set<String> shown = visible(d);
        assertTrue(shown.containsAll(Arrays.asList("message_left", "banner")));
        assertFalse(shown.contains("message_right"));
        // Only one dance and one background are on screen at a time.
        assertEquals(1, shown.stream().filter(n -> n.startsWith("notification_psy_dance")).count());
        assertEquals(1, shown.stream().filter(n -> n.startsWith("background")).count());
        assertEquals(-door.getWidth(), door.getPlane().getX(), 0.01f);
        // Whichever background is up now must be gone half a second later.
        String background = shown.contains("background1") ? "background1" : "background2";
        d.advance(0.5f);
        assertFalse(visible(d).contains(background));

        // Still open 6.6 s in: the second notification's dance follows on without closing the
        // doors.
        d.advance(4f);
        assertEquals(-door.getWidth(), door.getPlane().getX(), 0.01f);
        d.advance(4f);
        // The second notification shows on the right, in place of the first one's left message.
        assertTrue(visible(d).contains("message_right"));
        assertFalse(visible(d).contains("message_left"));
    }

    @Test
    public void hidingClosesEverythingAndShowingReloadsTheSettings() throws Exception {
        WallpaperDriver d = new WallpaperDriver(false, 320, 470);
        GLPlaneGraphicEngine door = (GLPlaneGraphicEngine) engine(d, "door_left");
        d.doubleTap(80, 235);
        d.advance(0.5f);

        // No advance is needed: the doors close, the dance goes and the clip stops within the call
        // itself.
        d.engine.onVisibilityChanged(false);
        assertEquals(-79.9f, door.getPlane().getX(), 0.1f);
        assertFalse(visible(d).contains("psy_dance"));
        assertNull(clip());

        // Changed while hidden, and picked up only once the wallpaper is shown again.
        prefs.edit().putBoolean("icon_box", false).commit();
        d.engine.onVisibilityChanged(true);
        d.advance(0.1f);
        assertFalse(visible(d).contains("psy_logo"));
    }

    /** Place and extent of each layer's plane, by layer name. */
    private Map<String, String> layout(WallpaperDriver d) throws Exception {
        // A TreeMap keeps the layers sorted by name, so two layouts compare equal whatever order
        // the layers come in. A duplicate layer name keeps only its last entry.
        Map<String, String> layout = new TreeMap<String, String>();
        for (AbstractLayer layer : d.controller().getScenario().getFlatLayers()) {
            BaseObject3D o = layer.getEngine().getObject();
            // The string is "x,y maxX,maxY": the plane's position, then its geometry's maximum
            // extent.
            layout.put(layer.getName(), o.getX() + "," + o.getY() + " " + o.getGeometry().getMaxX() + "," + o.getGeometry().getMaxY());
        }
        return layout;
    }

    @Test
    public void rotationLaysEveryLayerOutAgainAndRecomputesTheClosedDoors() throws Exception {
        WallpaperDriver d = new WallpaperDriver(false, 320, 470);
        GLPlaneGraphicEngine door = (GLPlaneGraphicEngine) engine(d, "door_left");
        Map<String, String> portrait = layout(d);

        // Resources now resolve as landscape, both for this driver and for the fresh one built
        // below.
        RuntimeEnvironment.setQualifiers("+land");
        d.engine.onSurfaceChanged(null, 0, 470, 320);
        d.advance(0.1f);
        // A wallpaper turned into landscape must lay out exactly like one started in landscape.
        assertEquals(layout(new WallpaperDriver(false, 470, 320)), layout(d));
        // -0.17 × 320 = -54.4, from the landscape height.
        assertEquals(-0.17f * 320, door.getPlane().getX(), 0.1f);
        d.doubleTap(160, 160);
        d.advance(4f);
        assertEquals(-0.17f * 320, door.getPlane().getX(), 0.1f);
        // Clears what earlier steps started, so the next read is the logo's.
        shadowOf(app).clearNextStartedActivities();
        BaseObject3D logo = engine(d, "psy_logo").getObject();
        // Scene to screen at 470x320: screen x = 235 + x and screen y = 160 - y.
        d.tap(235 + logo.getX(), 160 - logo.getY());
        // tutorial_displayed was never set in this test, so the logo still opens the upsell.
        assertEquals(StoreUpsellActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        RuntimeEnvironment.setQualifiers("+port");
        d.engine.onSurfaceChanged(null, 0, 320, 470);
        d.advance(0.1f);
        // Turning back must restore the first portrait layout exactly.
        assertEquals(portrait, layout(d));
    }

    @Test
    public void previewAlternatesTheBackgroundsAndTakesTouches() throws Exception {
        WallpaperDriver d = new WallpaperDriver(true, 320, 470);
        d.tap(160, 235);

        assertTrue(d.controller() instanceof PsyPreviewScenarioController);
        d.advance(0.5f);
        // Every half second the two backgrounds swap, and exactly one of them is visible at any
        // time.
        boolean first = visible(d).contains("background1");
        assertNotEquals(first, visible(d).contains("background2"));
        d.advance(0.5f);
        assertNotEquals(first, visible(d).contains("background1"));
        assertTrue(EasyTracker.getTracker().views.contains("First time wallpaper preview"));

        // A preview scenario without the two backgrounds has nothing to cycle
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The scenario has an empty layer list, so it has neither background. The test passes if
        // advanceCycle returns without throwing.
        FileUtils.writeFile(app, "scenario/bare.json",
                "{'name':'bare','next_scenario':{},'frame_rate':30,'camera':{'type':'ortho'},'layer':[]}".getBytes());
        PsyPreviewScenarioController bare = new PsyPreviewScenarioController(app, "bare", true);
        // The renderer is attached before the cycle is advanced.
        bare.attachRenderer(new GLGenericRenderer(app));
        bare.advanceCycle(1f);
    }
}
