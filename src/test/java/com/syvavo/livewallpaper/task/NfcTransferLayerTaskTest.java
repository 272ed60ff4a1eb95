/*
 * Tests that NfcTransferLayerTask, given the JSON of a plane layer named rose, fetches that
 * layer's bitmap and model files from a StandInServer and stores them. A scenario that includes
 * rose, written after the transfer, then builds with the layer attached to the renderer.
 */
package com.syvavo.livewallpaper.task;

import static com.syvavo.livewallpaper.task.FetchRemoteScenarioTaskTest.plane;
import static com.syvavo.livewallpaper.task.FetchRemoteScenarioTaskTest.png;
import static com.syvavo.livewallpaper.task.FetchRemoteScenarioTaskTest.put;
import static com.syvavo.livewallpaper.task.FetchRemoteScenarioTaskTest.scenario;
import static com.syvavo.livewallpaper.task.FetchRemoteScenarioTaskTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.ScenarioController;
import com.syvavo.livewallpaper.utils.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import rajawali.BaseObject3D;
import standin.StandInServer;

/** A layer handed over by NFC is kept with its files, for the scenarios that include it. */
@RunWith(RobolectricTestRunner.class)
public class NfcTransferLayerTaskTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void transferredLayerIsStoredWithItsFilesAndShownByAScenarioThatIncludesIt() throws Exception {
        // A device with external storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The served bitmap is 5 pixels wide, so its width identifies it once it is loaded.
        png(data.getRoot(), "static/livegarden/bitmap/rose.png", 5);
        put(data.getRoot(), "static/livegarden/obj/rose_obj", "v 0 0 0");
        put(data.getRoot(), "static/livegarden/obj/rose_mtl", "newmtl rose");
        StandInServer.start(data.getRoot());

        // Run directly, so the layer and its files are stored before the scenario below is
        // written.
        new NfcTransferLayerTask(context, plane("rose", "rose_obj", "rose")).run();

        // Garden includes rose only by name and has no layers of its own, so the layer has to come
        // from what the transfer stored.
        FileUtils.writeFile(context, "scenario/garden.json", scenario("garden", 1, "'rose'").getBytes());
        ScenarioController controller = new ScenarioController(context, "garden", false);
        GLGenericRenderer renderer = new GLGenericRenderer(context);
        controller.attachRenderer(renderer);
        BaseObject3D rose = controller.getScenario().findObject("rose").getEngine().getObject();
        // The rose object is a child of the renderer, its texture has the served width of 5, and
        // both model files are in storage.
        assertTrue(renderer.getChildren().contains(rose));
        assertEquals(5, rose.getMaterial().getTextureInfoList().get(0).getTexture().getWidth());
        assertTrue(stored(context, "obj/rose_obj") && stored(context, "obj/rose_mtl"));
    }
}
