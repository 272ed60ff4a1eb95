/*
 * Robolectric tests that write scenario JSON through ScenarioBuilderTest.write, build a
 * ScenarioController over it with start(), then drive it through object picks, dispatched JSON
 * events, the Scheduler and accelerometer events. They check layer enablement, textures and the
 * per-layer state kept in HomeAppDB. That state lives in the app database, so it carries over from
 * one controller to the next within a test, and the restart test depends on that. Schedules finish
 * off the test thread, so the schedule test polls the schedule table and idles the main looper
 * until the expected rows appear.
 */
package com.syvavo.livewallpaper.scenario;

import static com.syvavo.livewallpaper.scenario.ScenarioBuilderTest.ENGINE;
import static com.syvavo.livewallpaper.scenario.ScenarioBuilderTest.SHOW_SIGN;
import static com.syvavo.livewallpaper.scenario.ScenarioBuilderTest.scenario;
import static com.syvavo.livewallpaper.scenario.ScenarioBuilderTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.syvavo.livewallpaper.db.HomeAppDB;
import com.syvavo.livewallpaper.graphic.GLGenericSettingRenderer;
import com.syvavo.livewallpaper.raw.RawHandler;
import com.syvavo.livewallpaper.task.ScenarioValidatorTask;
import com.syvavo.livewallpaper.task.ScheduleTimerTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Picks run the layers' interactions, schedules their tasks, sensors and commands reach the layers. */
@RunWith(RobolectricTestRunner.class)
public class ScenarioControllerTest {

    /**
     * Application context; every file, database row, receiver and notification in a test goes
     * through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds one interaction entry in single-quoted JSON, which org.json accepts; 'name' holds the
     * state in which the entry applies. For example, interaction("initial", "", "click",
     * "HideLayerTask", "'next_state':'gone'") yields
     * {'name':'initial','target':'','event':'click','action':'com.syvavo.livewallpaper.interaction.HideLayerTask','parameter':{'next_state':'gone'}}.
     * The parameter goes in raw between braces, so it must be comma-separated key:value pairs.
     */
    static String interaction(String state, String target, String event, String task, String parameter) {
        return "{'name':'" + state + "','target':'" + target + "','event':'" + event
                + "','action':'com.syvavo.livewallpaper.interaction." + task + "','parameter':{" + parameter + "}}";
    }

    /** The wallpaper's controller for the scenario, attached to its renderer. */
    ScenarioController start(String scenario) {
        ScenarioController controller = new ScenarioController(context, scenario, false);
        controller.attachRenderer(new GLGenericRenderer(context));
        return controller;
    }

    @Test
    public void pickRunsTheInteractionOfTheLayersStateAndTheStateOutlivesARestart() {
        // Door has two textures, with closed listed first. In state initial a click switches to
        // open and sets state open; in state open a click runs HideLayerTask and sets state
        // hidden.
        write(context, "scenario/hall.json", scenario("hall", "'layer':[{'type':'layer','name':'door',"
                + "'class':'com.syvavo.livewallpaper.graphic.GLPlaneGraphicEngine','touchEvent':[],"
                + "'textures':[{'name':'closed','bitmaps':['icon']},{'name':'open','bitmaps':['ic_launcher']}],"
                + "'interaction':[" + interaction("initial", "", "click", "SwitchLayerTextureTask", "'texture':'open','next_state':'open'")
                + "," + interaction("open", "", "click", "HideLayerTask", "'next_state':'hidden'") + "]}]"));

        ScenarioController controller = start("hall");
        AbstractLayer door = controller.getScenario().findObject("door");
        // doubleClick matches no interaction, so the texture stays closed and no state is written:
        // the event must match as well as the state.
        controller.onObjectPicked(door.getEngine().getObject(), "doubleClick");
        assertEquals("closed", door.getEngine().getTexture().getName());
        controller.onObjectPicked(door.getEngine().getObject(), "click");

        // The click in state initial switched the texture, marked the engine dirty for redraw and
        // stored open under the layer name.
        assertEquals("open", door.getEngine().getTexture().getName());
        assertTrue(door.getEngine().isDirty());
        assertEquals("open", HomeAppDB.getState(context, "door"));

        // A fresh controller reads the stored state open, so the same click now picks the
        // open-state entry and hides the door.
        ScenarioController restarted = start("hall");
        AbstractLayer sameDoor = restarted.getScenario().findObject("door");
        restarted.onObjectPicked(sameDoor.getEngine().getObject(), "click");

        assertFalse(sameDoor.isEnabled());
        assertEquals("hidden", HomeAppDB.getState(context, "door"));
        // ShadowCloseGuard records resources that were never closed; an error mentioning Cursor
        // means a database read above left its cursor open.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            assertFalse("cursor left open", open.getMessage().contains("Cursor"));
        }

        // Both controllers are released; afterwards no registered receiver may still be an
        // onEventReceiverSD.
        controller.release(context);
        restarted.release(context);
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse("SD card receiver kept", receiver.broadcastReceiver instanceof ScenarioController.onEventReceiverSD);
        }
    }

    @Test
    public void aControllerThatCannotBeBuiltLeavesTheRenderersRunning() {
        // No controller file under this package name, so the build throws
        Context missing = new ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return "missing.package";
            }
        };
        // The test has no asserts, so it passes only if surface, size, visibility and touch calls
        // on a renderer whose controller cannot be built return without throwing.
        GLGenericRenderer renderer = new GLGenericRenderer(missing);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 470);
        renderer.onVisibilityChanged(true);
        renderer.handleAction("ACTION_MOVE", 100, 200, 0, null, false);

        // The settings preview renderer gets the same treatment, hidden and then shown again.
        GLGenericRenderer preview = new GLGenericSettingRenderer(missing);
        preview.onSurfaceCreated(null, null);
        preview.onVisibilityChanged(false);
        preview.onVisibilityChanged(true);
    }

    @Test
    public void childStatesRunTheCompositesSwitches() throws Exception {
        // Day starts enabled, and in state initial a click hides it; night starts disabled, and in
        // state awake a click hides it.
        write(context, "layer/day.json", "{'type':'layer','name':'day'," + ENGINE + ",'interaction':["
                + interaction("initial", "", "click", "HideLayerTask", "'next_state':'gone'") + "]}");
        write(context, "layer/night.json", "{'type':'layer','name':'night','enable':false," + ENGINE + ",'interaction':["
                + interaction("awake", "", "click", "HideLayerTask", "'next_state':'asleep'") + "]}");
        // The composite stage holds both children. A click on day in state initial switches to
        // night and puts night in state awake; a click on night in state awake switches back to
        // day with 'delete' set.
        write(context, "scenario/sky.json", scenario("sky", "'layer':[{'type':'composite_layer','name':'stage','class':'group',"
                + "'include':['day','night'],'interaction':["
                + interaction("initial", "day", "click", "SwitchLayerTask", "'next_layer':'night','next_layer_state':'awake','next_state':'gone'")
                + "," + interaction("awake", "night", "click", "CompositeSwitchLayerTask",
                        "'current_layer':'night','next_layer':'day','delete':true,'next_state':'asleep'") + "]}]"));
        ScenarioController controller = start("sky");
        Scenario sky = controller.getScenario();

        // The event names a child layer, and the composite's entry whose target is day runs.
        controller.dispatchEvent(context, new JSONObject("{'layer':'day','event':'click'}"));

        assertFalse(sky.findLayer("day").isEnabled());
        assertTrue(sky.findLayer("night").isEnabled());
        assertEquals("awake", HomeAppDB.getState(context, "night"));

        // The second click matches the composite entry for night in state awake.
        controller.dispatchEvent(context, new JSONObject("{'layer':'night','event':'click'}"));

        assertTrue(sky.findLayer("day").isEnabled());
        assertFalse(sky.findLayer("night").isEnabled());
        // Night's stored state is null after the switch back, the case where 'delete' is true.
        assertNull(HomeAppDB.getState(context, "night"));

        // A condition on the "initial" state holds for a child that has no state yet
        write(context, "layer/switch.json", "{'type':'layer','name':'switch'," + ENGINE + ",'interaction':["
                + interaction("initial", "", "click", "ShowLayerTask", "'next_state':'pressed'") + "]}");
        write(context, "layer/bulb.json", "{'type':'layer','name':'bulb'," + ENGINE + "}");
        write(context, "layer/candle.json", "{'type':'layer','name':'candle','enable':false," + ENGINE + "}");
        write(context, "scenario/room.json", scenario("room", "'layer':[{'type':'composite_layer','name':'room','class':'group',"
                + "'include':['switch','bulb','candle'],'interaction':[" + interaction("initial", "switch", "click",
                        "SwitchConditionLayerTask", "'layer':'bulb','state':'initial','next_layer':'candle','next_state':'pressed'") + "]}]"));
        ScenarioController lit = start("room");
        Scenario room = lit.getScenario();

        lit.dispatchEvent(context, new JSONObject("{'layer':'switch','event':'click'}"));

        // The condition layer bulb is hidden and candle shown, and next_state pressed is stored
        // under bulb, not under switch, the layer that was clicked.
        assertFalse(room.findLayer("bulb").isEnabled());
        assertTrue(room.findLayer("candle").isEnabled());
        assertEquals("pressed", HomeAppDB.getState(context, "bulb"));
    }

    /**
     * Counts rows in the schedule table of homeapp.db, opened read-only and closed in the finally
     * block.
     */
    private long recordedSchedules() {
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("homeapp.db").getPath(), null,
                    SQLiteDatabase.OPEN_READONLY);
            try {
                return DatabaseUtils.queryNumEntries(db, "schedule");
            } finally {
                db.close();
            }
        } catch (SQLiteException notYet) {
            return 0;
        }
    }

    @Test
    public void dueSchedulesRunTheirTasksPostTheirNotificationsAndAreRecorded() throws Exception {
        // The scenario's own SHOW_SIGN schedule plus two layers, sign disabled and door enabled;
        // the asserts below expect sign enabled afterwards.
        write(context, "scenario/shop.json", scenario("shop", "'schedule':[" + SHOW_SIGN + "],'layer':["
                + "{'type':'layer','name':'sign','enable':false," + ENGINE + "},{'type':'layer','name':'door'," + ENGINE + "}]"));
        ScenarioController controller = start("shop");
        // Adds a schedule that is due now and hides door with state closed.
        Scheduler.getInstance().schedule(context, 1, "closing", System.currentTimeMillis(), 0, "door", "Closed",
                "com.syvavo.livewallpaper.interaction.HideLayerTask", new JSONObject("{'next_state':'closed'}"));
        // Runs the work the schedule call posted to the main looper.
        ShadowLooper.idleMainLooper();

        // The validation in update(true) starts the due schedules.
        controller.update(true);

        long recorded = 0;
        // Polls every 50 ms, at most 200 times or about 10 s, until two rows are recorded: the
        // scenario's schedule and the one added above.
        for (int i = 0; i < 200 && recorded < 2; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            recorded = recordedSchedules();
        }
        assertEquals(2, recorded);
        Scenario shop = controller.getScenario();
        assertTrue(shop.findLayer("sign").isEnabled());
        assertFalse(shop.findLayer("door").isEnabled());
        // The first posted notification carries the scenario name as its title.
        Notification posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("shop", posted.extras.getString(Notification.EXTRA_TITLE));

        // A schedule received later runs at the next validation, two minutes after the last one.
        Scheduler.getInstance().schedule(context, 1, "opening", System.currentTimeMillis(), 0, "door", "Open",
                "com.syvavo.livewallpaper.interaction.ShowLayerTask", new JSONObject("{'next_state':'open'}"));
        ShadowLooper.idleMainLooper();
        // The private last-validation time is moved back by reflection instead of waiting two real
        // minutes.
        Field last = ScenarioController.class.getDeclaredField("lastValidationTime");
        last.setAccessible(true);
        for (int shown = 0; shown < 2; shown++) { // shown again 70 s later
            // After both passes the last validation lies 140 s back, past the two minutes the
            // comment above names.
            last.setLong(controller, last.getLong(controller) - 70000);
            controller.update(true);
        }
        // recorded starts at 2 from the first wait and is re-read in the update clause after each
        // 50 ms sleep.
        for (int i = 0; i < 200 && recorded < 3; i++, recorded = recordedSchedules()) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, recorded);
        assertTrue(shop.findLayer("door").isEnabled());
    }

    @Test
    public void theValidatorRunWithNoArgumentsStartsADueSchedule() throws Exception {
        // The schedule task's callback counts this latch down once it has run.
        CountDownLatch ran = new CountDownLatch(1);
        ArrayList<ScheduleTimerTask> tasks = new ArrayList<ScheduleTimerTask>();
        tasks.add(new ScheduleTimerTask(new Schedule(context, 1, "now", System.currentTimeMillis(), 0, "door", "Open",
                "com.syvavo.livewallpaper.interaction.ShowLayerTask", new JSONObject("{'next_state':'open'}")), ran::countDown));

        // The tasks come in through the constructor, so execute() takes no arguments; get() blocks
        // until the background work has finished.
        new ScenarioValidatorTask(tasks).execute().get();

        // Waits up to 5 s for the callback, which may land after get() returns.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }

    /** Keeps the last values a layer's sensor event was given. */
    public static class Tilt extends SensorEvent {
        /**
         * Static, so the test can read the values without a reference to the instance the scenario
         * creates; it is shared across tests.
         */
        static float[] last;

        /**
         * The parameter is ignored; the layer goes to SensorEvent.
         */
        public Tilt(Layer layer, String parameter) {
            super(layer);
        }

        @Override
        public boolean onSensor(Context context, String type, float x, float y, float z, long timestamp) {
            // Keeps only the latest x, y, z that the controller passed in, already averaged.
            last = new float[] { x, y, z };
            return true;
        }
    }

    @Test
    public void accelerometerSamplesReachTheSensorEventsAveragedAndCommandsReachTheActions() throws Exception {
        // The wallpaper's scenario, with a layer that has a sensor event and a swipe action, from
        // external storage where it wins over the raw one
        String name = RawHandler.loadWallpaperController(context).getString("scenario");
        JSONObject wallpaper = RawHandler.loadJson(context, name);
        wallpaper.getJSONArray("service").put(new JSONObject("{'name':'accelerometer'}"));
        wallpaper.getJSONArray("layer").put(new JSONObject("{'type':'layer','name':'dial',"
                + "'class':'com.syvavo.livewallpaper.scenario.GraphicEngine',"
                + "'textures':[{'name':'still','bitmaps':['icon']},{'name':'swiped','bitmaps':['icon']}],"
                + "'sensorEvent':[{'class':'" + Tilt.class.getName() + "'}],"
                + "'touchEvent':[{'class':'com.syvavo.livewallpaper.scenario.SwipeAction'}],'interaction':["
                + interaction("initial", "", "ACTION_MOVE", "SwitchLayerTextureTask", "'texture':'swiped','next_state':'swiped'") + "]}"));
        write(context, "scenario/" + name + ".json", wallpaper.toString());
        // The accelerometer is registered before the renderer starts, so the scenario's service
        // has a sensor to listen to.
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        // The wallpaper's first start files its notification tone in the media store
        ShadowContentResolver.registerProviderInternal("media", null);
        // After surface creation, sensor events sent to listeners reach Tilt, as the asserts
        // check.
        GLGenericRenderer renderer = new GLGenericRenderer(context);
        renderer.onSurfaceCreated(null, null);

        // Twelve samples with x = 1 to 12: the last ten sum to 3 + 4 + ... + 12 = 75, and 75 / 10
        // = 7.5, while z is constant and stays 9.8.
        for (int i = 1; i <= 12; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { i, 0, 9.8f }).build());
        }
        // The mean of the last ten samples, 3 to 12
        assertEquals(7.5f, Tilt.last[0], 0.001f);
        assertEquals(9.8f, Tilt.last[2], 0.001f);

        // A move touch reaches the SwipeAction, whose ACTION_MOVE interaction stores swiped for
        // dial.
        renderer.handleAction("ACTION_MOVE", 100, 200, 0, null, false);

        assertEquals("swiped", HomeAppDB.getState(context, "dial"));
    }
}
