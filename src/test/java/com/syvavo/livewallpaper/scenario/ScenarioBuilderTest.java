/*
 * Writes scenario and layer JSON to mounted external storage and builds them with
 * ScenarioBuilder.instance. The first test checks that everything ends up in one Scenario:
 * included layer files, a composite layer's children, the ortho camera, services, and schedules
 * from both the scenario and an included layer. The second checks how a clock start time becomes a
 * due time. The third checks that unparseable external JSON falls back to the raw scenario and is
 * deleted.
 */
package com.syvavo.livewallpaper.scenario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.syvavo.livewallpaper.raw.RawHandler;
import com.syvavo.livewallpaper.utils.FileUtils;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import rajawali.Camera2D;

/** A scenario file builds into a Scenario. */
@RunWith(RobolectricTestRunner.class)
public class ScenarioBuilderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A minimal layer body: the base GraphicEngine class with no textures and no touch events.
     */
    static final String ENGINE = "'class':'com.syvavo.livewallpaper.scenario.GraphicEngine','textures':[],'touchEvent':[]";
    /**
     * A schedule that shows the 'sign' layer at 00:00:00 with action 1; tests change its action
     * and start by text replacement.
     */
    static final String SHOW_SIGN = "{'action':1,'start':'00:00:00','layer':'sign','notification':'Show time',"
            + "'clazz':'com.syvavo.livewallpaper.interaction.ShowLayerTask','parameters':{'next_state':'shown'}}";

    /** External storage, where downloaded scenarios and layers are kept. */
    static void write(Context context, String file, String json) {
        // Mounting here lets write work on its own, without relying on this class's @Before.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileUtils.writeFile(context, file, json.getBytes());
    }

    static String scenario(String name, String more) {
        return "{'name':'" + name + "','next_scenario':{},'frame_rate':30,'camera':{'type':'ortho'}," + more + "}";
    }

    @Before
    public void mount() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void externalScenarioBuildsWithIncludedAndCompositeLayersCameraServicesAndSchedules() {
        write(context, "layer/sign.json", "{'type':'layer','name':'sign'," + ENGINE + ",'schedule':[" + SHOW_SIGN + "]}");
        write(context, "layer/board.json", "{'type':'composite_layer','name':'board','class':'group','include':['sign']}");
        write(context, "scenario/street.json", scenario("street", "'service':[{'name':'sms'}],'schedule':[" + SHOW_SIGN
                + "],'layer':[{'type':'layer','name':'door'," + ENGINE + "}],'include':['board']"));

        Scenario scenario = ScenarioBuilder.instance.buildScenario(context, "street");

        assertEquals("street", scenario.getName());
        assertTrue(scenario.findObject("door") instanceof Layer);
        assertNotNull(scenario.findObject("door").getEngine());
        CompositeLayer board = (CompositeLayer) scenario.findLayer("board");
        // The child reached through the composite and the one the scenario finds by name are the
        // same instance, so the composite holds the very layer the scenario knows.
        assertSame(board.getLayer("sign"), scenario.findLayer("sign"));
        assertTrue(scenario.getCamera() instanceof Camera2D);
        assertEquals("sms", scenario.getServices()[0].getName());
        // The scenario's own schedule and the one of the composite's child
        assertEquals(2, scenario.getAllSchedules().length);
        // A second call must also return 2, so asking again does not add the schedules a second
        // time.
        assertEquals("asked again", 2, scenario.getAllSchedules().length);
    }

    @Test
    public void aScheduleAtAClockTimeIsDueAtThatTimeToday() {
        write(context, "scenario/clock.json", scenario("clock", "'layer':[],'schedule':["
                + SHOW_SIGN.replace("'action':1,'start':'00:00:00'", "'action':0,'start':'20:30:00'") + "]"));

        Schedule schedule = ScenarioBuilder.instance.buildScenario(context, "clock").getSchedules()[0];

        Calendar due = Calendar.getInstance();
        due.set(Calendar.HOUR_OF_DAY, 20);
        due.set(Calendar.MINUTE, 30);
        due.set(Calendar.SECOND, 0);
        due.set(Calendar.MILLISECOND, 0);
        // A start of 20:30:00 with action 0 must be due today at exactly 20:30:00.000 local time,
        // computed as the schedule's timestamp plus its delay.
        assertEquals(due.getTimeInMillis(), schedule.getTimestamp() + schedule.getDelay());
    }

    @Test
    public void brokenExternalScenarioGivesWayToTheRawOne() throws Exception {
        write(context, "scenario/scenario_wallpaper.json", "{'name':");

        Scenario scenario = ScenarioBuilder.instance.buildScenario(context, "scenario_wallpaper");

        assertEquals(RawHandler.loadJson(context, "scenario_wallpaper").getString("name"), scenario.getName());
        assertTrue(scenario.getFlatLayers().length > 0);
        // The broken external file is removed as well as bypassed.
        assertFalse(FileUtils.fileExists(context, "scenario/scenario_wallpaper.json"));
    }
}
