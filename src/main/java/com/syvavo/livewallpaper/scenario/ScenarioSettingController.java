/*
 * Runs a scenario inside a settings window. Its scene, action, sensor, bundle, visibility and
 * scroll calls go to its own scenario2, and it leaves out the base class's schedules, fetches,
 * persistence and release. loadScenario() opens the database around the build and then copies
 * scenario2 into the base scenario field, so inherited methods see the same object.
 */
package com.syvavo.livewallpaper.scenario;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.syvavo.livewallpaper.db.HomeAppDB;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ScenarioSettingController extends ScenarioController {

    private static final String tag = ScenarioSettingController.class.getName();
    private Context context2 = null;
    private Scenario scenario2 = null;

    public ScenarioSettingController(Context aContext, String settings, boolean settingsMode) {
        // super() already calls the overridden loadScenario() through init(). However, the "=
        // null" initialisers of context2 and scenario2 run after super() returns and clear
        // scenario2, so the scenario is loaded again here.
        super(aContext, settings, settingsMode);

        context2 = aContext;
        loadScenario(settings);
    }

    @Override
    public Scenario getScenario() {
        return scenario2;
    }

    @Override
    public void attachRenderer(GLGenericRenderer renderer) {

        // Unlike the base class, this stores no renderer and builds no schedule tasks.
        scenario2.init(context2, renderer);
    }

    @Override
    public void detachRenderer(GLGenericRenderer renderer) {
        // Only unloads: nothing is persisted, and release() is not called.
        scenario2.unload(context2, renderer);
    }

    @Override
    public void updateScene(Context context, GLGenericRenderer renderer, int width, int height, float dt) {
        scenario2.update(context, renderer, width, height, dt);
    }

    @Override
    public boolean handleAction(Context context, String action, int x, int y, int z,
            Bundle extras, boolean resultRequested) {

        return scenario2.dispatchEvent(context, action, x, y, z, extras, resultRequested);
    }

    @Override
    public boolean handleSensorEvent(Context context, String type, float x, float y, float z,
            long timestamp) {

        return scenario2.dispatchMotionEvent(context, type, x, y, z, timestamp);
    }

    @Override
    public boolean handleBundle(Context context, Bundle bundle) {
        // Notification bundles reach a scenario only in this subclass.
        scenario2.sendBundle(context, bundle);

        return true;
    }

    @Override
    public void update(boolean isVisible) {
        // Only sets visibility: there is no validation run and no fetch.
        scenario2.setVisible(isVisible);
    }

    @Override
    public void onTouchOffset(float x, float y) {
        scenario2.scroll(x, y);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        scenario2.initGl(gl, config);
    }

    @Override
    public void loadScenario(String scenarioName) {
        // getContext() is used because context2 is still unset when the base constructor triggers
        // this method.
        HomeAppDB helper = new HomeAppDB(getContext());
        try {
            helper.open();
            scenario2 = ScenarioBuilder.instance.buildScenario(getContext(),
                    scenarioName);
        } catch (Throwable e) {
            e.printStackTrace();

            // There was an error loading the scenario, just load the normal one
            // and do our best effort
            Log.d(tag, "Exception while creating scenarios, falling back to default");
            try {
                scenario2 = ScenarioBuilder.instance.build(getContext(),
                        scenarioName);
            } catch (ScenarioBuildException e2) {
                e2.printStackTrace();
            }
        } finally {
            // Closed in every case, even when both builds fail.
            helper.close();
        }
        // The inherited init() and the pick, camera and reset calls read the base scenario.
        scenario = scenario2;
    }

}
