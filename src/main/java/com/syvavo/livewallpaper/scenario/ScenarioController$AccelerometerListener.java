package com.syvavo.livewallpaper.scenario;

import android.content.Context;
import android.os.Bundle;

import com.syvavo.livewallpaper.service.NotificationListener;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Smooths each accelerometer axis with a moving average of the last 10 samples before forwarding
 * to the renderer.
 */
public class ScenarioController$AccelerometerListener implements NotificationListener {

    Queue xQueue;
    Queue yQueue;
    Queue zQueue;
    float sumX;
    float sumY;
    float sumZ;

    public ScenarioController$AccelerometerListener(ScenarioController controller) {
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
        sumX += originalValue / 10;
        xQueue.add(originalValue);

        if (xQueue.size() > 10) {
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
