package com.music.psy.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvavo.livewallpaper.graphic.GLPlaneGraphicEngine;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.ScenarioController;
import com.syvavo.livewallpaper.scenario.SceneDimensions;
import com.syvavo.livewallpaper.service.SyvavoContext;
import com.google.analytics.tracking.android.EasyTracker;

import rajawali.Camera2D;

/**
 * Preview controller: every period it swaps which of two background planes is shown, and it logs a
 * preview event that is flagged as first only once per install.
 */
public class PsyPreviewScenarioController extends ScenarioController {

    private Camera2D camera = null;
    private GLPlaneGraphicEngine background1Engine;
    private GLPlaneGraphicEngine background2Engine;
    protected float elapsed = 0f;
    protected float period = 0.5f;


    public PsyPreviewScenarioController(Context context, String scenarioFileName, boolean settingsMode) {
        // onResize runs here so the camera is sized before any renderer is attached.
        super(context, scenarioFileName, settingsMode);
        // Initialize scene members
        this.onResize();

    }

    @Override
    public void attachRenderer(GLGenericRenderer renderer) {
        super.attachRenderer(renderer);
        SharedPreferences internalStatePreferences = getContext().getSharedPreferences("psy_settings", 0);
        EasyTracker tracker = (EasyTracker) SyvavoContext.getService(getContext(), "analytic");
        // Only the key's presence matters; markPreviewShown writes it, so only the
        // first preview takes this branch.
        if (!internalStatePreferences.contains("first_time_preview")) {
            EasyTracker.getTracker().sendView("First time wallpaper preview");
            markPreviewShown();
        } else {
            EasyTracker.getTracker().sendView("Wallpaper preview");
        }

        // The two engines are fetched only as a pair, because advanceCycle alternates between
        // them.
        if (getScenario().findObject("background1") != null && getScenario().findObject("background2") != null) {
            background1Engine = (GLPlaneGraphicEngine) getScenario().findObject("background1").getEngine();
            background2Engine = (GLPlaneGraphicEngine) getScenario().findObject("background2").getEngine();
        }
    }

    /**
     * On resize event.
     * The 2D camera is initialized to match the scenario layout.
     */
    @Override
    public void onResize() {
        SceneDimensions sceneDimensions = new SceneDimensions(this.getContext());
        // Setup 2D camera for scene
        this.camera = (Camera2D) this.getCamera();
        this.camera.setWidth(sceneDimensions.getWidth());
        this.camera.setHeight(sceneDimensions.getHeight());
        this.camera.setX(0f);
        this.camera.setY(0f);
        this.camera.setZ(0f);
        this.camera.setProjectionMatrix(sceneDimensions.getWidth(), sceneDimensions.getHeight());
    }

    /**
     * Update scene drawn at every frame
     */
    @Override
    public void updateScene(Context rc, GLGenericRenderer renderer, int frame, int renderMode, float elapsedTime) {
        super.updateScene(rc, renderer, frame, renderMode, elapsedTime);
        advanceCycle(elapsedTime);

    }

    /**
     * Leftover time past period is dropped on each switch. For example, 0.3 plus 0.3 gives 0.6,
     * which resets to 0, not 0.1.
     */
    public void advanceCycle(float elapsedTime) {
        // Advance elapsed cycle time
        this.elapsed += elapsedTime;
        // Check if new cycle is due; a scenario without the two backgrounds has nothing to cycle
        if (this.elapsed >= this.period && this.background1Engine != null) {
            // Make sure we start immediately the next cycle
            this.elapsed = 0f;
            // Advance screen background
            if (this.background1Engine.isHidden()) {
                // After any switch exactly one background is visible, even if both started hidden
                // or both started shown.
                this.background1Engine.setHidden(false);
                this.background2Engine.setHidden(true);
            } else {
                this.background2Engine.setHidden(false);
                this.background1Engine.setHidden(true);
            }

        }
    }


    // Remembers that the preview has been shown once
    private void markPreviewShown() {
        SharedPreferences internalStatePreferences = getContext().getSharedPreferences("psy_settings", 0);
        SharedPreferences.Editor editor = internalStatePreferences.edit();
        editor.putBoolean("first_time_preview", true);
        // commit writes synchronously, so the next attachRenderer already sees the key.
        editor.commit();
    }


}
