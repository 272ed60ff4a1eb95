/*
 * Rajawali renderer that drives a ScenarioController built in initScene. A CountDownLatch released
 * at the end of initScene makes the surface, frame, visibility, action and sensor callbacks wait
 * until the build has been tried; a failed build leaves controller null, so each forward checks
 * for null. Each frame ticks the timer, lets the controller update the scene with the elapsed
 * time, then draws. Touches and offset changes reach the controller without waiting, and addChild
 * keeps the scene's children ordered by z.
 */
package com.syvavo.livewallpaper.scenario;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.syvavo.livewallpaper.utils.PrecisionTimer;

import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rajawali.BaseObject3D;
import rajawali.materials.SkyboxMaterial;
import rajawali.materials.TextureInfo;
import rajawali.primitives.Cube;
import rajawali.renderer.RajawaliRenderer;
import rajawali.util.ObjectColorPicker;

/**
 * Builds the ScenarioController in initScene() and forwards frames, sensor events, gestures and touches to
 * it.
 */
public class GLGenericRenderer extends RajawaliRenderer implements SensorEventInterface {

	private static final String TAG = GLGenericRenderer.class.getName();

	private ScenarioController controller = null;
	protected PrecisionTimer timer;
	protected ObjectColorPicker colorPicker = null;
	private boolean running = false;
	private boolean settingsMode = false;
	protected CountDownLatch initLatch = null;
	

	public GLGenericRenderer(Context context) {
		super(context);
		// Counted down once, at the end of initScene(). Until then awaitInitialized blocks every caller.
		initLatch = new CountDownLatch(1);
		c(false);
	}

	@Override
	protected void initScene() {
		try {
			// Any Throwable from the build is logged and the renderer carries on with a null
			// controller, drawing nothing in onDrawFrame.
			controller = ControllerBuilder.instance.build(this.getContext(), this.isSettingsMode());
		} catch (Throwable e) {
			Log.d(TAG, "Exception while trying to read the controller configuration file " + e.getMessage());
			e.printStackTrace();
		}
		colorPicker = new ObjectColorPicker(this);
		colorPicker.setOnObjectPickedListener(controller);
		
		this.timer = new PrecisionTimer();
		if (controller != null) {
			controller.attachRenderer(this);
		}
		// Released last, after the timer is assigned and the controller attached; waiting callers
		// block until this runs.
		initLatch.countDown();
	}

	@Override
	protected void destroyScene() {
		
		try {
			if (controller != null) {
				controller.detachRenderer(this);
			}
			super.destroyScene();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		
	}

	@Override
	public void startRendering() {
		super.startRendering();
	}

	@Override
	public boolean stopRendering() {		
		return super.stopRendering();
	}
	
	// Blocks until the scenario controller has been built
	private void awaitInitialized() {
		// If the wait is interrupted this returns early, with the latch not yet released.
		try {
			initLatch.await();
		} catch (InterruptedException e) {

		}
	}
	
	public void setSettingsMode(boolean value) {
		this.settingsMode = value;
	}
	
	public boolean isSettingsMode() {
		return this.settingsMode;
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		super.onSurfaceChanged(gl, width, height);
		awaitInitialized();
		if (controller != null) {
			controller.onTouchOffset(width, height);
		}
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		super.onSurfaceCreated(gl, config);
		awaitInitialized();
		
		if (!o()) {
			
			// Runs only when initScene has already made a picker: a new one is built with the
			// controller as listener, and mReloadPickerInfo is set to true.
			if (colorPicker != null) {
				colorPicker = new ObjectColorPicker(this);
				colorPicker.setOnObjectPickedListener(controller);
				mReloadPickerInfo = true;
			}
			
			t.a(false);
			t.c();
		}
		if (controller != null) {
			controller.onSurfaceCreated(gl, config);
		}
	}

	@Override
	public void onDrawFrame(GL10 glUnused) {
		awaitInitialized();
		if (controller != null) {			
			// The controller updates the scene with the timer's delta before super.onDrawFrame
			// draws, so its changes appear in the same frame.
			timer.tick();
			
			try {

				controller.updateScene(this.getContext(), this, getViewportWidth(), getViewportHeight(), timer.getDelta());

				super.onDrawFrame(glUnused);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onVisibilityChanged(boolean value) {
		super.onVisibilityChanged(value);
		awaitInitialized();
		running = value;
		if (controller != null) {
			controller.update(running);
		}
		// timer is assigned in initScene before the latch is released, so once the wait above
		// completes this tick has a timer to use.
		timer.tick();
	}

	public Bundle handleAction(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
		awaitInitialized();
		if (controller != null) {
			controller.handleAction(this.getContext(), action, x, y, z, extras, resultRequested);
		}
		// The controller's result is not passed on; this always returns null.
		return null;
	}
	
	@Override
	public void onOffsetsChanged(float event1X, float event2X, float distanceX, float distanceY, int event1Index, int event2Index) {
		if (controller != null) {
			controller.onGestureEvent(event1X, event2X, distanceX, distanceY, event1Index, event2Index);
		}
		super.onOffsetsChanged(event1X, event2X, distanceX, distanceY, event1Index, event2Index);
	}

	
	@Override
	public void onSensorEvent(String name, float x, float y, float z, long timestamp) {
		awaitInitialized();
		if (controller != null) {
			controller.handleSensorEvent(this.getContext(), name, x, y, z, timestamp);
		}
	}
	
	public boolean handleTouch(final MotionEvent pEvent) {
		// Does not wait for initialization; while there is no controller this returns false.
		return controller != null && controller.handleTouch(pEvent);
	}

	public boolean handleTouchEnd(final MotionEvent pEvent) {
		if (controller != null) {
			controller.handleTouchEnd(pEvent);
		}
		// Always true, with or without a controller.
		return true;
	}
	
	public void addPickable(float x, float y, String channel) {
		// colorPicker is created in initScene, so both addPickable overloads need the scene
		// initialized first.
		this.colorPicker.getObjectAt(x, y, channel);
	}
	
	public void addPickable(BaseObject3D p) {
		this.colorPicker.registerObject(p);
	}
	
	@Override
	public void setSkybox(int faceResIdTop, int faceResIdBottom, int faceResIdLeft, int faceResIdRight, int faceResIdFront, int faceResIdBack) {
		mSkybox = new Cube(700.0f, true);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inScaled = true;
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        // The faces reach addCubemapTextures in the order right, bottom, front, back, top, left,
        // decoded as RGB_565 with density scaling on.
        Bitmap[] bKeys = new Bitmap[]{
                BitmapFactory.decodeResource(mContext.getResources(),faceResIdRight,opt),
                BitmapFactory.decodeResource(mContext.getResources(), faceResIdBottom, opt),
                BitmapFactory.decodeResource(mContext.getResources(),faceResIdFront,opt),
                BitmapFactory.decodeResource(mContext.getResources(),faceResIdBack,opt),

                BitmapFactory.decodeResource(mContext.getResources(),faceResIdTop,opt),
                BitmapFactory.decodeResource(mContext.getResources(),faceResIdLeft,opt) };

        TextureInfo t = mTextureManager.addCubemapTextures(bKeys, false, false);
        SkyboxMaterial m = new SkyboxMaterial();
        
        m.addTexture(t);
        mSkybox.setMaterial(m);
        
	}
    
    public Cube getSkybox() {
    	return mSkybox;
    }
    
    // Inserts the object before the first child whose depth value is lower than its own
    @Override
    public void addChild(BaseObject3D o) {
    	int i = 0;
	    boolean added = false;
	    // With child z values [5, 2, -1], adding z = 2 inserts at index 2, giving [5, 2, 2, -1];
	    // an equal z goes after the existing ones, and an object lower than all of them is
	    // appended.
	    while(i < mChildren.size() && !added) {
	    	BaseObject3D p = (BaseObject3D) mChildren.get(i);
			if (p.getZ() < o.getZ()) {
				mChildren.insertElementAt(o, i);
				added = true;
			}
	    	i++;
	    }
	    if (!added) {
	    	mChildren.add(o);
	    }
    }
}
