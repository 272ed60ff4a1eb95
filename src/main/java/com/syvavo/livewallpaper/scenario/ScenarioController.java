/*
 * Drives one wallpaper Scenario: it loads the scenario by name, connects broadcasts, notification
 * services and timed schedules to it, and passes renderer, touch, sensor and pick events into it.
 * The constructor calls init(). Outside settings mode, init() loads the scenario, registers the
 * local schedule receiver, the SD mount receiver and the services the scenario lists, then creates
 * the first remote fetch task. attachRenderer() hands the renderer to the scenario and builds the
 * schedule task list; update() validates that list and queues fetches. detachRenderer() unloads,
 * persists and releases, in that order. Each nested listener, runnable and receiver holds the
 * controller it was given and calls back into it.
 */
package com.syvavo.livewallpaper.scenario;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.syvavo.livewallpaper.db.HomeAppDB;
import com.syvavo.livewallpaper.service.NotificationListener;
import com.syvavo.livewallpaper.service.SyvavoContext;
import com.syvavo.livewallpaper.service.NotificationService;
import com.syvavo.livewallpaper.task.FetchRemoteScenarioTask;
import com.syvavo.livewallpaper.task.ScenarioValidatorTask;
import com.syvavo.livewallpaper.task.ScheduleTimerTask;
import com.syvavo.livewallpaper.utils.GraphicUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

import rajawali.BaseObject3D;

import android.support.v4.content.LocalBroadcastManager;
import unnamed.ObjectPickListener;

public class ScenarioController implements ObjectPickListener {

    static final String tag = ScenarioController.class.getName();

    Scenario scenario = null;
    Context context = null;

    /**
     * When true, init() skips the receivers, the notification services and the fetch task and
     * hooks up only an accelerometer, and update() does nothing.
     */
    private boolean settingsMode;

    private BroadcastReceiver eventReceiver = null;
    private BroadcastReceiver sdReceiver = null;
    private ArrayList services = null;
    /**
     * True until the first attachRenderer(); later calls keep the first renderer.
     */
    private boolean rendererUnset;
    private GLGenericRenderer renderer = null;

    private static int count = 0;
    private static int state = 0;
    private static int maxCount = 5;
    /**
     * Minimum gap in ms between two ScenarioValidatorTask runs in update(): 120000 ms is two
     * minutes.
     */
    private static long validationInterval = 120000;
    /**
     * The value -1 makes the first update() validate at once, since any current time minus -1
     * exceeds the interval.
     */
    private long lastValidationTime = -1;
    private AtomicBoolean refreshRequested = new AtomicBoolean(false);
    private Random random = null;
    /**
     * Holds one ScheduleTimerTask per Schedule, filled by attachRenderer() and by schedules that
     * arrive as broadcasts; the whole list is handed to ScenarioValidatorTask.
     */
    private ArrayList scheduleTasks = null;
    /**
     * Has a single thread, so queued remote fetches run one at a time; release() shuts it down and
     * this class does not create another.
     */
    private ScheduledThreadPoolExecutor executor = null;
    /**
     * Last seen configuration orientation; -1 means none has been recorded yet, and
     * updateOrientation() uses that to skip the reset on the first check.
     */
    protected int orientation = -1;
    /**
     * The most recent fetch task; update() asks it isDue() to decide when to queue the next one.
     */
    private FetchRemoteScenarioTask currentFetchTask;

    public ScenarioController(Context aContext, String settings, boolean settingsMode) {

        context = aContext;
        services = new ArrayList();
        executor = new ScheduledThreadPoolExecutor(1);
        random = new Random();
        this.settingsMode = settingsMode;
        rendererUnset = true;
        currentFetchTask = null;

        // Registers this instance with the singleton Scheduler; a controller built later replaces
        // it there.
        Scheduler.getInstance().setController(this);

        // init() runs last because loadScenario() and the registrations use the context, service
        // list and executor set above; in ScenarioSettingController this call reaches its
        // overridden loadScenario().
        init(settings);
    }

    public void init(String scenarioName){
        // The scenario has to be loaded first, because both branches below read its service list.
        loadScenario(scenarioName);
        if (!settingsMode) {
            // Only register for these IntentFilters if we are not running inside a
            // settings window
            eventReceiver = new onEventReceiver(this);
            // Scheduler.schedule() sends the Schedule JSON with this action, and onEventReceiver
            // turns it back into a task.
            LocalBroadcastManager.getInstance(context)
                    .registerReceiver(eventReceiver, new IntentFilter("com.homeapp.event.child"));

            // Register for SD card mount events
            sdReceiver = new onEventReceiverSD(this);
            IntentFilter sdIntent = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            // Media mount intents carry a file: URI, and an IntentFilter with no data scheme does
            // not match intents that have data, so the scheme is required.
            sdIntent.addDataScheme("file");
            context.registerReceiver(sdReceiver, new IntentFilter(sdIntent));

            registerNotificationServices();

            // Creates the first fetch task; it is not run here, because update() only checks
            // whether it is due.
            prepare();
        } else {
            // Check if we need to hook up an accelerometer listener
            Service[] services = scenario.getServices();
            // In settings mode only an accelerometer entry is acted on; other services are left
            // unregistered.
            for (int i = 0; i < services.length; i++) {
                Service s = services[i];
                if (s.getName().equalsIgnoreCase("accelerometer")) {
                    NotificationService service = (NotificationService) SyvavoContext
                            .getService(context, "accelerometer");
                    service.register(context);
                    service.addListener(new AccelerometerListener(this));
                    // Kept in the list so that release() unregisters it too.
                    this.services.add(service);
                }
            }
        }

    }

    public void attachRenderer(GLGenericRenderer renderer) {
		// Only the first renderer is kept, and the scenario is always initialised with that one,
		// not with a later argument.
		if(rendererUnset){
			  this.renderer = renderer;
			  rendererUnset = false;
		  }
        // On the first call orientation is still -1, so this only records the orientation and does
        // not reset the scene.
        updateOrientation();
        orientation = this.getContext().getResources().getConfiguration().orientation;
        scenario.init(context, this.renderer);

        if (!settingsMode) {
            // Each Schedule of the scenario gets a ScheduleTimerTask; with no schedules, an empty
            // list still gives update() and addScheduleTask() a list to work with.
            if(scenario.getAllSchedules().length > 0) {
                scheduleTasks = new ArrayList(scenario.getSchedules().length);
                scheduleTimers();
            } else {
                scheduleTasks = new ArrayList();
            }
        }
    }

    public void detachRenderer(GLGenericRenderer renderer) {
        // The scenario unloads while the renderer is still valid, then state is persisted, and
        // only then are the receivers, services and executor released.
        scenario.unload(context, renderer);
        persistState();
        release(context);
    }

    public void release(Context context) {
        // shutdownNow() interrupts a running fetch and drops any queued one.
        executor.shutdownNow();
        // eventReceiver only exists outside settings mode.
        if (!settingsMode && eventReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(eventReceiver);
        }
        if (sdReceiver != null) {
            // Unregistered through this.context, which registered it, and then nulled so that a
            // second release() does not unregister it twice, which Android rejects with an
            // IllegalArgumentException.
            this.context.unregisterReceiver(sdReceiver);
            sdReceiver = null;
        }
        unregisterNotificationServices();
    }

    public Context getContext() {
        return context;
    }

    public Scenario getScenario() {
        return scenario;
    }

    private void registerNotificationServices() {
        Service[] services = scenario.getServices();

        for (int i = 0; i < services.length; i++) {
            Service s = services[i];
            // Service names match case-insensitively; names not listed here are ignored, and a
            // name listed twice registers its service twice.
            if (s.getName().equalsIgnoreCase("sms")) {
                final PackageManager packageManager = context.getPackageManager();
                // SMS is only registered on devices that have telephony.
                if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                    NotificationService service = (NotificationService) SyvavoContext
                            .getService(context, "sms");
                    service.register(context);
                    // Messages go to handleBundle(), which does nothing in this class and feeds
                    // the scenario in ScenarioSettingController.
                    service.addListener(new RendererNotificationListener(this));
                    this.services.add(service);
                }
            } else if (s.getName().equalsIgnoreCase("notification")) {
                NotificationService service = (NotificationService) SyvavoContext
                        .getService(context, "notification");
                service.register(context);
                service.addListener(new RendererNotificationListener(this));
                this.services.add(service);
            } else if (s.getName().equalsIgnoreCase("call")) {
                NotificationService service = (NotificationService) SyvavoContext
                        .getService(context, "call");
                service.register(context);
                service.addListener(new RendererNotificationListener(this));
                this.services.add(service);
            } else if (s.getName().equalsIgnoreCase("email")) {
                NotificationService service = (NotificationService) SyvavoContext
                        .getService(context, "email");
                service.register(context);
                service.addListener(new RendererNotificationListener(this));
                this.services.add(service);
            } else if (s.getName().equalsIgnoreCase("accelerometer")) {
                NotificationService service = (NotificationService) SyvavoContext
                        .getService(context, "accelerometer");
                service.register(context);
                service.addListener(new AccelerometerListener(this));
                this.services.add(service);
            }
        }
    }

    private void unregisterNotificationServices() {
        NotificationService service = null;
        for (Iterator i = services.iterator(); i.hasNext();) {
            service = (NotificationService) i.next();
            service.unregister(context);
        }
        // Cleared so that a later call does not unregister the same services again.
        services.clear();
    }

    public boolean handleTouch(MotionEvent evt) {
		// Returning false reports that the touch was not consumed.
		return false;

    }

    public void handleTouchEnd(MotionEvent evt) {
    }

    public void dispatchEvent(Context context, JSONObject json) {

        // Used for object picks: the JSON is applied to the scenario as configuration.
        this.scenario.applyConfig(context, json);
    }

    private void scheduleTimers() {
        Schedule[] schedules = scenario.getAllSchedules();
        Schedule schedule = null;
        ScheduleRunnable task = null;
        ScheduleTimerTask scheduleTimerTask = null;

        for (int i = 0; i < schedules.length; i++) {
            schedule = schedules[i];
            task = new ScheduleRunnable(this, context, schedule);
            scheduleTimerTask = new ScheduleTimerTask(schedule, task);
            scheduleTasks.add(scheduleTimerTask);
        }

        // count is static, so it is shared by every controller, and it is reset each time timers
        // are built.
        count = 0;
    }

    /**
     * Adds a schedule received while running; it runs when due, as the scenario's own do.
     */
    void addScheduleTask(ScheduleTimerTask task) {
        // The list is normally created in attachRenderer(), but a broadcast schedule can arrive
        // before that.
        if (scheduleTasks == null) {
            scheduleTasks = new ArrayList();
        }
        scheduleTasks.add(task);
    }

    private void prepare() {
        // The first remote scenario fetch: update() queues it once it is due
        currentFetchTask = new FetchRemoteScenarioTask(this, Calendar.getInstance().getTimeInMillis(), 5000L);
    }

    public void notifySceneDestroyed() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent("com.homeapp.event.destroy.scene"));
    }

    public void onLayerAdded(AbstractLayer layer) {
    }

    public void forwardSensorEvent(String type, float x, float y, float z,
            long timestamp) {
        renderer.onSensorEvent(type, x, y, z, timestamp);
    }

    public void consumeRefreshRequest() {
        // Clears the refresh flag; the previous value is discarded.
        refreshRequested.getAndSet(false);
    }

    private void persistState() {
        try {
            // The database is opened, persisted and closed within this call; any failure,
            // including one in open(), is printed and swallowed, so detachRenderer() still goes on
            // to release().
            HomeAppDB home = new HomeAppDB(context);
            home.open();

            home.persist();

            home.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

	public void updateScene(Context context, GLGenericRenderer renderer, int width,
			int height, float time) {
		scenario.update(context, renderer, width, height, time);
	}

	public void onGestureEvent(float x, float y, float rx, float ry, int type,	int count) {
	}

	public boolean handleAction(Context context, String action, int x,
			int y, int z, Bundle extras, boolean resultRequested) {
        
        return scenario.dispatchEvent(context, action, x, y, z, extras, resultRequested);
    }

	public boolean handleSensorEvent(Context context, String type, float x, float y,
			float z, long timestamp) {
        
        return scenario.dispatchMotionEvent(context, type, x, y, z, timestamp);
    }

	public boolean handleBundle(Context context, Bundle bundle) {
        // Bundles from notification services are accepted and dropped here;
        // ScenarioSettingController forwards them to its scenario.
        return true;
    }

	/**
	 * In settings mode nothing is done.
	 */
	public void update(boolean isVisible) {
        if (!settingsMode) {
            scenario.setVisible(isVisible);

            // Validate the scheduled tasks periodically
            long currentTimestamp = Calendar.getInstance().getTimeInMillis();
            // With lastValidationTime at 1,000,000, the next validation runs only once the clock
            // passes 1,120,000 ms.
            if ((currentTimestamp - lastValidationTime) > ScenarioController.validationInterval) {
                lastValidationTime = currentTimestamp;
                ScenarioValidatorTask task = new ScenarioValidatorTask(scheduleTasks);
                // ScenarioValidatorTask takes Void parameters, so a single null is passed.
                task.execute(new Void[] {
                    null
                });
            }
            
            if(isVisible) {
                // Reschedule the remote scenario fetch when it is due
                if(currentFetchTask != null) {
                    // The due task is not queued itself: a fresh one stamped with the current time
                    // replaces it and runs 5000 ms later on the executor, so another fetch is
                    // queued only after this new task reports due.
                    if(currentFetchTask.isDue()) {
                        currentFetchTask = new FetchRemoteScenarioTask(this,
                                                                                              Calendar.getInstance().getTimeInMillis(),
                                                                                              5000L);
                        executor.schedule(currentFetchTask, 5000, TimeUnit.MILLISECONDS);
                    }
                } else {
                    System.out.println("^^^^^^^^^^^^^^^^^^^^^^^^^ ScenarioController currentFetchTask null rescheduling");
                }
            }
        }
    }

	public void onTouchOffset(float x, float y) {
        // A rotation is also detected here, so the first scroll after a rotation resets the scene.
        scenario.scroll(x, y);
        updateOrientation();
    }

	/**
	 * The surface size, as GLGenericRenderer passes it to onTouchOffset.
	 */
	public void setSurfaceSize(int width, int height) {
		onTouchOffset(width, height);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		 scenario.initGl(gl, config);
		
	}

	public void loadScenario(String scenarioName) {

        // Try to load and return the scenario
        try {
            scenario = ScenarioBuilder.instance.buildScenario(context, scenarioName);
        } catch (Throwable e) {
            e.printStackTrace();

            // There was an error loading the scenario, just load the normal one
            // and do our best effort
            Log.d(tag, "Exception while creating scenarios, falling back to default");
            try {
                // build() is the fallback for the same name; if it throws as well, scenario keeps
                // its previous value, which is null on the first load.
                scenario = ScenarioBuilder.instance.build(context, scenarioName);
            } catch (ScenarioBuildException e2) {
                e2.printStackTrace();
            }
        }
    }

	@Override
	public void onObjectPicked(BaseObject3D obj, String eventName) {
        JSONObject item = new JSONObject();
        try {
          Log.d(tag, "onObjectPicked " + obj.getName() + " " + eventName);

            // The pick becomes {"layer": object name, "event": eventName} and is applied through
            // dispatchEvent().
            item.put("layer", obj.getName());
            item.put("event", eventName);

            dispatchEvent(context, item);
        } catch (JSONException e) {
            e.printStackTrace();
        }

	}



	public rajawali.Camera getCamera(){
		return scenario.getCamera();
	}


    public void updateOrientation(){
        // Example: a stored 1 (portrait) against a current 2 (landscape) resets the scene and
        // stores 2; starting from -1, the method only stores the value.
        if(orientation != this.getContext().getResources().getConfiguration().orientation){
             if(orientation!= -1)
             resetScene();
             orientation = this.getContext().getResources().getConfiguration().orientation;
            SceneDimensions dim = new SceneDimensions(getContext());
            onResize();
        }
    }

    public void onResize(){

    }

    public void resetScene(){
        scenario.reset();
    }

    /**
     * Smooths accelerometer readings with a 10-sample moving average per axis and forwards them to
     * the renderer as "Accelerometer" events, stamped with wall-clock time.
     */
    public static class AccelerometerListener implements NotificationListener {

        /**
         * Each queue holds up to the last 10 raw readings of its axis, and the matching sum holds
         * their running average.
         */
        Queue xQueue;
        Queue yQueue;
        Queue zQueue;
        float sumX;
        float sumY;
        float sumZ;

        public AccelerometerListener(ScenarioController controller) {
            this.controller = controller;
            xQueue = new LinkedList();
            sumX = 0.0F;
            yQueue = new LinkedList();
            sumY = 0.0F;
            zQueue = new LinkedList();
            sumZ = 0.0F;
        }

    	@Override
    	public void onMessage(Context context, Bundle data) {
            float x = filterX(data.getFloat("x"));
            float y = filterY(data.getFloat("y"));
            float z = filterZ(data.getFloat("z"));
            controller.forwardSensorEvent("Accelerometer", x, y, z,
                    System.currentTimeMillis());
        }

    	@Override
    	public void onReset(Context context) {
    	}

    	@Override
    	public void onIncoming(Context context, String number) {
    	}

    	// Moving average over the last 10 values
    	public float filterX(float originalValue) {
            // Each reading adds a tenth of itself and the reading that leaves the window subtracts
            // a tenth. After 10 readings of 10 the value is 10, and an 11th reading of 20 gives 10
            // + 2 - 1 = 11. Before the window fills, the result is the sum divided by 10, so three
            // readings of 10 give 3.
            sumX += originalValue / 10;
            xQueue.add(originalValue);

            if (xQueue.size() > 10) {
                // The queue is untyped, so the boxed Float added earlier comes back as an Object
                // and has to be cast.
                Float f = (Float) xQueue.poll();
                sumX -= f / 10;
            }

            return sumX;
        }

        public float filterY(float originalValue) {
            sumY += originalValue / 10;
            yQueue.add(originalValue);

            if (yQueue.size() > 10) {
                Float f = (Float) yQueue.poll();
                sumY -= f / 10;
            }

            return sumY;
        }

        public float filterZ(float originalValue) {
            sumZ += originalValue / 10;
            zQueue.add(originalValue);

            if (zQueue.size() > 10) {
                Float f = (Float) zQueue.poll();
                sumZ -= f / 10;
            }

            return sumZ;
        }

        final ScenarioController controller;
    }
    /**
     * Forwards every message Bundle to controller.handleBundle(); the reset and incoming-call
     * callbacks are ignored.
     */
    public static class RendererNotificationListener implements NotificationListener {
        @Override
        public void onMessage(Context context, Bundle data) {
            Log.d(ScenarioController.tag, "RendererNotificationListener onMessage");
            controller.handleBundle(context, data);
        }

        public RendererNotificationListener(ScenarioController controller) {
            this.controller = controller;
        }

    	@Override
    	public void onReset(Context context) {
    	}

    	@Override
    	public void onIncoming(Context context, String number) {
    	}
        final ScenarioController controller;
    }
    /**
     * Performs one Schedule when its timer fires: it changes the layer, posts the notification and
     * records the schedule in the database.
     */
    public static class ScheduleRunnable implements Runnable {

        public ScheduleRunnable(ScenarioController controller, Context aContext, Schedule aSchedule) {
            this.controller = controller;
            schedule = null;
            schedule = aSchedule;
        }

        @Override
        public void run() {
            try {
                // Apply task
                AbstractLayer layer = controller.scenario.findLayer(schedule.getLayer());
                // The layer is looked up in controller.scenario when the task runs, so a scenario
                // reloaded since scheduling is the one affected.
                schedule.applyLayer(layer);
                // Post notification
                GraphicUtil.postNotification(controller.context, schedule.getNotification(),
                        controller.scenario.getName());
                // Update local DB
                HomeAppDB helper = new HomeAppDB(controller.context);
                helper.open();
                helper.saveSchedule(schedule.getAction(), schedule.getTimestamp(),
                        schedule.getDelay(), schedule.getLayer());
                helper.close();
            } catch (Throwable e) {
                // Any failure ends the run and skips the remaining steps, so if the task throws
                // there is no notification and no database row; nothing is retried.
                e.printStackTrace();
            }
        }

        final ScenarioController controller;
        private Schedule schedule;
    }
    /**
     * Receives the schedules that Scheduler.schedule() broadcasts as "com.homeapp.event.child" (the
     * JSON of Schedule.toJson() in "parameters") and hands each to the controller, which runs it when
     * due like the scenario's own schedules.
     */
    public static class onEventReceiver extends BroadcastReceiver {

        public onEventReceiver(ScenarioController controller) {
            this.controller = controller;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The extra holds the whole Schedule.toJson() string. Its own "parameters" field
                // is a string again and is parsed separately, and "when" becomes the delay.
                JSONObject json = new JSONObject(intent.getStringExtra("parameters"));
                // The label does not travel with the broadcast.
                Schedule schedule = new Schedule(controller.context, json.getInt("action"), "",
                        json.getLong("timestamp"), json.getLong("when"), json.getString("layer"),
                        json.getString("notification"), json.getString("clazz"),
                        new JSONObject(json.getString("parameters")));
                controller.addScheduleTask(new ScheduleTimerTask(schedule,
                        new ScheduleRunnable(controller, controller.context, schedule)));
            } catch (Throwable e) {
                // A missing key or bad JSON drops this schedule after its stack trace is printed.
                e.printStackTrace();
            }
        }

        final ScenarioController controller;
    }
    /**
     * When the SD card is mounted, the external scenario, layer and bitmap files can be read again:
     * the scene is rebuilt from them.
     */
    public static class onEventReceiverSD extends BroadcastReceiver {

        public onEventReceiverSD(ScenarioController controller) {
            this.controller = controller;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            controller.notifySceneDestroyed();
        }

        final ScenarioController controller;
    }
}
