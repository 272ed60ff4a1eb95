/*
 * Converts percentages of the screen into scene units, using the display metrics and, when they
 * are supplied, a camera's field of view and distance. The four-argument constructor sizes the
 * visible frustum at the camera distance, while the one-argument constructor uses pixel height
 * instead. updateDimensions() recomputes the frustum from the stored view angle and distance. The
 * percentTo methods map a percentage onto the frustum, or onto pixels for X and Y, and add a
 * width-to-height factor when landscape is set and the display is wider than tall.
 */
package com.syvavo.livewallpaper.scenario;

import android.content.Context;
import android.util.DisplayMetrics;

public class SceneDimensions {

    private Context context = null;

    /**
     * Stays 1.0 until updateDimensions() sets it to the short side over the long side.
     */
    private float scale = 1.0f;
    private float frustumHeight; // real dimension
    private float frustumWidth; // real dimension
    private float cameraDistance; // real depth of the point of view
    protected boolean landscape = false;

    private float fieldOfView;

    private float frustumOffset;

    private DisplayMetrics metrics;

    private int width;

    private int height;

    private float aspect;

    public SceneDimensions(Context con) {
        context = con;
        scale = 1.0f;
        metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        // Without camera data the frustum is the pixel size: a 1920-pixel-high display gives a
        // height of 1920, a width of 1920 (scale 1.0) and an aspect of 1.
        frustumHeight = height;
        frustumWidth = frustumHeight * scale;
        aspect = frustumHeight / height;
    }

    public SceneDimensions(Context con, float fov, float camDistance,
            float width) {
        cameraDistance = camDistance;
        fieldOfView = fov;
        context = con;
        metrics = context.getResources().getDisplayMetrics();
        this.width = metrics.widthPixels;
        this.height = metrics.heightPixels;
        // This local scale shadows the field, which stays 1.0.
        float scale = (float) metrics.heightPixels / metrics.widthPixels;
        // The visible height at the camera distance is 2·d·tan(fov/2), with fov in degrees: a fov
        // of 90 and a distance of 10 give 2·10·1 = 20.
        frustumHeight = (float) Math.tan(fieldOfView / 2 * (float) Math.PI / 180)
                * cameraDistance * 2;
        // The width argument multiplies the frustum height, so a height of 20 and a width of 0.5
        // make the scene 10 wide.
        frustumWidth = frustumHeight * width;
        frustumOffset = frustumWidth
                - (float) Math.tan(fieldOfView / scale * (float) Math.PI / 180)
                * cameraDistance;
        // Scene units per pixel of height: 20 over 1920 pixels gives about 0.0104.
        aspect = frustumHeight / metrics.heightPixels;
    }

    public void updateDimensions() {
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        float min = screen.widthPixels > screen.heightPixels ? screen.heightPixels
                : screen.widthPixels;
        float max = screen.widthPixels > screen.heightPixels ? screen.widthPixels
                : screen.heightPixels;
        // Never above 1: a 1080×1920 display gives 0.5625 in either orientation.
        scale = min / max;

        // After the one-argument constructor, fieldOfView and cameraDistance are 0, so this yields
        // 0 for both sizes.
        frustumHeight = (float) Math.tan(fieldOfView / 2 * (float) Math.PI / 180)
                * cameraDistance * 2;
        // Example: a height of 20 and a scale of 0.5625 give a width of 11.25.
        frustumWidth = frustumHeight * scale;
    }

    /** Same as updateDimensions(). */
    public void calculate() {
        updateDimensions();
    }

    /** Same as percentToHeight(percent). */
    public float getHeight(float percent) {
        return percentToHeight(percent);
    }

    /** Same as percentToWidthScaled(percent). */
    public float toSceneX(float percent) {
        return percentToWidthScaled(percent);
    }

    /** Same as percentToHeightScaled(percent). */
    public float toSceneY(float percent) {
        return percentToHeightScaled(percent);
    }

    public float getSceneWidth() {
        return frustumWidth;
    }

    public float getSceneHeight() {
        return frustumHeight;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float percentToWidth(float percent) {
        // In landscape on a display wider than tall, the percentage is stretched by width/height:
        // on 1920×1080, 50% with a frustum width of 20 gives 1920·50/1080·20/100 ≈ 17.78;
        // otherwise it gives 50·20/100 = 10.
        if (landscape && metrics.widthPixels > metrics.heightPixels) {
            float sum = (metrics.widthPixels * percent / metrics.heightPixels * frustumWidth / 100);
            return sum;
        } else {
            float sum = (percent * frustumWidth / 100);
            return sum;
        }
    }

    public float percentToHeight(float percent) {
        if (landscape && metrics.widthPixels > metrics.heightPixels) {
            return ((metrics.widthPixels * percent / metrics.heightPixels * frustumHeight / 100));
        } else {
            return ((percent * frustumHeight / 100));

        }

    }

    /**
     * Uses the same formula as percentToWidth().
     */
    public float percentToWidthScaled(float percent) {
        if (landscape && metrics.widthPixels > metrics.heightPixels) {
            return (metrics.widthPixels * percent / metrics.heightPixels * frustumWidth / 100);
        } else {
            return ((percent * frustumWidth / 100));
        }

    }

    /**
     * Uses the same formula as percentToHeight().
     */
    public float percentToHeightScaled(float percent) {
        if (landscape && metrics.widthPixels > metrics.heightPixels) {
            return (metrics.widthPixels * percent / metrics.heightPixels * frustumHeight / 100);
        } else {
            return ((percent * frustumHeight / 100));

        }

    }

    /**
     * The result is in pixels. In landscape the width factors cancel, leaving height·percent/100,
     * so 1080·50/100 = 540; otherwise it is width·percent/100.
     */
    public float percentToX(float percent) {
        if (landscape && metrics.widthPixels > metrics.heightPixels) {
            return (height * percent / width * width / 100);
        } else {
            return (percent * width / 100);
        }
    }

    public float percentToY(float percent) {
        if (landscape && metrics.widthPixels > metrics.heightPixels) {
            return (width * percent / height * width / 100);
        } else {
                return (percent * width / 100);

        }
    }

    /**
     * In landscape the height factors cancel to width·percent/100; otherwise the result is
     * height·percent/100.
     */
    public float percentToYScaled(float percent) {
        if (landscape && metrics.widthPixels > metrics.heightPixels) {
            return (width * percent / height * height / 100);
        } else {
            return (percent * height / 100);
        }
    }

}
