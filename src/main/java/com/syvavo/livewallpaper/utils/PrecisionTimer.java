package com.syvavo.livewallpaper.utils;

import android.os.SystemClock;

/**
 * Measures the time between frames: tick() once per frame, getDelta() gives the seconds between the
 * last two ticks (0 until there are two).
 */
public class PrecisionTimer {

    private long previous = -1;
    private long last = -1;

    public void tick() {
        previous = last;
        last = SystemClock.uptimeMillis();
    }

    public float getDelta() {
        if (previous == -1) {
            return 0f;
        }
        return (last - previous) / 1000f;
    }
}
