package com.syvavo.livewallpaper.scenario;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.syvavo.livewallpaper.graphic.GLGenericSettingRenderer;

import rajawali.renderer.RajawaliRenderer;
import rajawali.wallpaper.Wallpaper;

/**
 * Live wallpaper service running a scenario: the wallpaper gets a GLGenericRenderer, the chooser's
 * preview a GLGenericSettingRenderer. Taps pick the object under the finger ("click", "doubleClick",
 * and "down" for a press held long), commands go to the scenario's actions, and the scene is rebuilt
 * when the controller announces a new scenario.
 */
public class GLWallpaper extends Wallpaper {

	@Override
	public Engine onCreateEngine() {
		return new GLEngine();
	}

	@Override
	protected RajawaliRenderer onCreateRenderer(WallpaperEngine engine) {
		if (engine.isPreview()) {
			return new GLGenericSettingRenderer(this);
		}
		return new GLGenericRenderer(this);
	}

	/**
	 * The controller sees each touch first; the ones it does not take become gestures.
	 */
	@Override
	protected void onTouchEvent(WallpaperEngine engine, MotionEvent event) {
		GLGenericRenderer renderer = (GLGenericRenderer) engine.getRenderer();
		if (event.getAction() == MotionEvent.ACTION_UP) {
			renderer.handleTouchEnd(event);
		}
		if (!renderer.handleTouch(event)) {
			((GLEngine) engine).gestures.onTouchEvent(event);
		}
	}

	@Override
	protected Bundle onCommand(WallpaperEngine engine, String action, int x, int y, int z, Bundle extras,
			boolean resultRequested) {
		return ((GLGenericRenderer) engine.getRenderer()).handleAction(action, x, y, z, extras, resultRequested);
	}

	public class GLEngine extends WallpaperEngine {

		final GestureDetector gestures = new GestureDetector(GLWallpaper.this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						return pick(e, "click");
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						return pick(e, "doubleClick");
					}

					@Override
					public void onLongPress(MotionEvent e) {
						pick(e, "down");
					}
				});

		private final BroadcastReceiver sceneReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				rebuildRenderer();
			}
		};

		private boolean pick(MotionEvent e, String event) {
			((GLGenericRenderer) getRenderer()).addPickable(e.getX(), e.getY(), event);
			return true;
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			LocalBroadcastManager.getInstance(GLWallpaper.this).registerReceiver(sceneReceiver,
					new IntentFilter("com.homeapp.event.destroy.scene"));
		}

		@Override
		public void onDestroy() {
			LocalBroadcastManager.getInstance(GLWallpaper.this).unregisterReceiver(sceneReceiver);
			super.onDestroy();
		}
	}
}
