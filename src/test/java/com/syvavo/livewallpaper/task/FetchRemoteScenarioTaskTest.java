/*
 * Tests FetchRemoteScenarioTask against a StandInServer serving a per-test TemporaryFolder. Static
 * helpers put text files and PNGs into that folder and build layer and scenario JSON, and
 * assetRequests picks the asset GETs out of the server's request log, in order. One test drives a
 * WallpaperDriver until a due fetch replaces the renderer. Another checks that a fetch finding
 * nothing newer removes cached files and keeps the raw scenario. A third checks that a stored
 * scenario with version_code 2 leads to a request for episode 2 that downloads only layers not
 * already stored.
 */
package com.syvavo.livewallpaper.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.music.psy.wallpaper.WallpaperDriver;
import com.syvavo.livewallpaper.db.HomeAppDB;
import com.syvavo.livewallpaper.raw.RawHandler;
import com.syvavo.livewallpaper.scenario.Scenario;
import com.syvavo.livewallpaper.scenario.ScenarioBuilder;
import com.syvavo.livewallpaper.scenario.ScenarioController;
import com.syvavo.livewallpaper.utils.FileUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import rajawali.BaseObject3D;
import rajawali.renderer.RajawaliRenderer;
import standin.StandInServer;

/** A due fetch replaces the scenario with a newer one from the assets server; its branches. */
@RunWith(RobolectricTestRunner.class)
public class FetchRemoteScenarioTaskTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes UTF-8 text at a path under the folder, creating parent directories first.
     */
    static void put(File data, String path, String text) throws IOException {
        File file = new File(data, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    /** A width x 1 PNG in the stand-in's data folder. */
    static void png(File data, String path, int width) throws IOException {
        File file = new File(data, path);
        file.getParentFile().mkdirs();
        // Each test gives its PNG a distinct width (3, 2 or 5), and the asserts read that width
        // back from the texture to tell which bitmap was loaded.
        ImageIO.write(new BufferedImage(width, 1, BufferedImage.TYPE_INT_ARGB), "png", file);
    }

    /**
     * A GLPlaneGraphicEngine layer with one texture, front, of a single bitmap and no touch
     * events; an empty obj is passed when there is no model file.
     */
    static String plane(String name, String obj, String bitmap) {
        return "{'type':'layer','name':'" + name + "','class':'com.syvavo.livewallpaper.graphic.GLPlaneGraphicEngine',"
                + "'obj':'" + obj + "','textures':[{'name':'front','bitmaps':['" + bitmap + "']}],'touchEvent':[]}";
    }

    /**
     * Scenario JSON with no layers of its own; include is inserted raw, so it must be quoted names
     * joined by commas, or empty.
     */
    static String scenario(String name, int versionCode, String include) {
        return "{'name':'" + name + "','version_code':" + versionCode + ",'next_scenario':{},'frame_rate':30,"
                + "'camera':{'type':'ortho'},'layer':[],'include':[" + include + "]}";
    }

    static boolean stored(Context context, String file) {
        // The path is appended directly to the getStorageDir result.
        return new File(FileUtils.getStorageDir(context) + file).exists();
    }

    static List<String> assetRequests(StandInServer server) {
        return server.getRequests().stream().filter(r -> r.startsWith("GET assets.example/")).collect(Collectors.toList());
    }

    @Test
    public void dueFetchStoresTheNewerScenarioWithItsFilesAndTheWallpaperIsRebuiltFromIt() throws Exception {
        // The raw scenario_wallpaper plus an include of poster, served as
        // scenario/scenario_wallpaper/1.json with the poster layer, bitmap and model files.
        JSONObject newer = RawHandler.loadJson(context, "scenario_wallpaper");
        newer.getJSONArray("include").put("poster");
        put(data.getRoot(), "scenario/scenario_wallpaper/1.json", newer.toString());
        put(data.getRoot(), "static/scenario_wallpaper/layer/poster.json", plane("poster", "poster_obj", "poster"));
        png(data.getRoot(), "static/scenario_wallpaper/bitmap/poster.png", 3);
        put(data.getRoot(), "static/scenario_wallpaper/obj/poster_obj", "v 0 0 0");
        put(data.getRoot(), "static/scenario_wallpaper/obj/poster_mtl", "newmtl poster");
        WallpaperDriver d = new WallpaperDriver(false, 320, 470);
        StandInServer server = StandInServer.start(data.getRoot());
        RajawaliRenderer first = d.renderer();

        // Due five seconds after the start; the wallpaper shown then fetches five seconds later
        Thread.sleep(5100);
        // Hiding and showing again is what starts the fetch once it is due.
        d.engine.onVisibilityChanged(false);
        d.engine.onVisibilityChanged(true);
        // Waits up to 300 steps of 50 ms, about 15 s, advancing the driver 0.05 each time, until
        // the renderer object changes.
        for (int i = 0; i < 300 && d.renderer() == first; i++) {
            Thread.sleep(50);
            d.advance(0.05f);
        }

        String asked = assetRequests(server).get(0);
        assertTrue(asked, asked.startsWith("GET assets.example/scenario?") && asked.contains("scenario=scenario_wallpaper")
                && asked.contains("episode=-1"));
        assertNotSame(first, d.renderer());
        // The poster object sits in the new renderer, and its texture width of 3 shows the served
        // poster.png was used.
        BaseObject3D poster = d.controller().getScenario().findObject("poster").getEngine().getObject();
        assertTrue(d.renderer().getChildren().contains(poster));
        assertEquals(3, poster.getMaterial().getTextureInfoList().get(0).getTexture().getWidth());
        // The layer's model files were stored as well.
        assertTrue(stored(context, "obj/poster_obj") && stored(context, "obj/poster_mtl"));
    }

    @Test
    public void failedFetchResetsTheCacheAndTheRawScenarioStays() throws Exception {
        StandInServer server = StandInServer.start(data.getRoot());
        // Built before the cached files are written, so getScenario holds the raw scenario.
        ScenarioController controller = new ScenarioController(context, "scenario_wallpaper", false);
        Scenario raw = controller.getScenario();
        // What an earlier fetch left
        FileUtils.writeFile(context, "scenario/scenario_wallpaper.json", scenario("stale", 1, "'stale'").getBytes());
        FileUtils.writeFile(context, "layer/stale.json", plane("stale", "", "icon").getBytes());
        final List<Intent> destroyed = new ArrayList<Intent>();
        // Records any destroy.scene local broadcast; none may come, since the scene is not
        // replaced.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                destroyed.add(intent);
            }
        }, new IntentFilter("com.homeapp.event.destroy.scene"));

        // Run directly on the test thread, so the requests are all made once it returns.
        new FetchRemoteScenarioTask(controller).run();
        ShadowLooper.idleMainLooper();

        // Nothing newer, and no next episode either
        List<String> asked = assetRequests(server);
        // Exactly two asset requests, the second asking for episode 2.
        assertEquals(2, asked.size());
        assertTrue(asked.get(1), asked.get(1).contains("scenario=scenario_wallpaper") && asked.get(1).contains("episode=2"));
        assertTrue(destroyed.isEmpty());
        assertSame(raw, controller.getScenario());
        // The cached layer file is deleted.
        assertFalse(stored(context, "layer/stale.json"));
        // Building scenario_wallpaper now gives the raw name rather than stale, and the last
        // episode stays -1.
        assertEquals("scenario_wallpaper", ScenarioBuilder.instance.buildScenario(context, "scenario_wallpaper").getName());
        assertEquals(-1, HomeAppDB.getLastEpisode(context));
    }

    @Test
    public void appTooOldForItsScenarioTakesTheNextEpisodeAndFetchesOnlyTheLayersItLacks() throws Exception {
        // Stored scenario street with version_code 2, and a cached layer that is already stored.
        FileUtils.writeFile(context, "scenario/street.json", scenario("street", 2, "").getBytes());
        FileUtils.writeFile(context, "layer/cached.json", plane("cached", "", "icon").getBytes());
        ScenarioController controller = new ScenarioController(context, "street", false);
        // Episode 2 of scenario_wallpaper is avenue, including the cached layer and the composite
        // block.
        put(data.getRoot(), "scenario/scenario_wallpaper/2.json", scenario("avenue", 1, "'cached','block'"));
        put(data.getRoot(), "static/street/layer/block.json",
                "{'type':'composite_layer','name':'block','class':'group','include':['lamp','cached']}");
        put(data.getRoot(), "static/street/layer/lamp.json", plane("lamp", "", "lamp_on"));
        png(data.getRoot(), "static/street/bitmap/lamp_on.png", 2);
        StandInServer server = StandInServer.start(data.getRoot());

        new FetchRemoteScenarioTask(controller).run();

        List<String> asked = assetRequests(server);
        assertTrue(asked.get(0), asked.get(0).contains("scenario=scenario_wallpaper") && asked.get(0).contains("episode=2"));
        // After the scenario, only block, its child lamp and lamp's bitmap are fetched, png then
        // jpg; cached is never requested because it is already stored.
        assertEquals(Arrays.asList("GET assets.example/static/street/layer/block.json",
                "GET assets.example/static/street/layer/lamp.json", "GET assets.example/static/street/bitmap/lamp_on.png",
                "GET assets.example/static/street/bitmap/lamp_on.jpg"), asked.subList(1, asked.size()));
        // The episode just taken is recorded, and scenario_wallpaper now builds as avenue with the
        // lamp layer.
        assertEquals(2, HomeAppDB.getLastEpisode(context));
        Scenario avenue = ScenarioBuilder.instance.buildScenario(context, "scenario_wallpaper");
        assertEquals("avenue", avenue.getName());
        assertEquals("lamp", avenue.findLayer("lamp").getName());
    }
}
