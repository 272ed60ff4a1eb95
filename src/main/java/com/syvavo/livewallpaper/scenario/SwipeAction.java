/*
 * A touch action over a rectangular area that passes only move events to its layer's touch handler
 * and reports every other event type as unhandled.
 */
package com.syvavo.livewallpaper.scenario;

import android.content.Context;

public class SwipeAction extends Action {

    private String name = null;
    private Layer layer = null;

    public SwipeAction(Context context, Layer layer, float xMin, float xMax, float yMin,
            float yMax, String name) {
        super(context, xMin, xMax, yMin, yMax);
        this.setName(name);
        this.layer = layer;
    }

    @Override
    public boolean handleTouch(Context context, String type, int x, int y) {
        // The type match ignores case, so "action_move" also counts.
        if (type.equalsIgnoreCase("ACTION_MOVE")) {
            return layer.getTouchHandler().onTouch(type, x, y);
        }
        return false;
    }

    public void setName(String name) {
        this.name = name;
    }

}
