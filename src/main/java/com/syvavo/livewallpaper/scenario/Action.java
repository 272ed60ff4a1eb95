package com.syvavo.livewallpaper.scenario;

import android.content.Context;

/**
 * Base for the touch actions of a layer. Subclasses need a public constructor (Context, Layer,
 * float xMin, float xMax, float yMin, float yMax, String parameter); they receive the wallpaper
 * commands the layer is sent.
 */
public abstract class Action {

    protected Context context = null;
    protected float xMin;
    protected float xMax;
    protected float yMin;
    protected float yMax;

    public Action(Context context, float xMin, float xMax, float yMin, float yMax) {
        this.context = context;
        this.xMin = xMin;
        this.xMax = xMax;
        this.yMin = yMin;
        this.yMax = yMax;
    }

    /**
     * Returning true marks the command as consumed, and no other action or layer sees it.
     */
    public abstract boolean handleTouch(Context context, String type, int x, int y);
}
