/*
 * Renders a scene driven by a ScenarioController that initScene builds with ControllerBuilder.
 * Frames, visibility changes, commands and sensor events first wait on readyLatch, then go to the
 * controller; they do nothing if the controller could not be built. onSurfaceChanged keeps the
 * size in fields and passes it on. Each frame ticks frameTimer and feeds its delta and the stored
 * size to updateScene before the base class draws. The class also builds its own skybox from six
 * image resources.
 */
package com.syvavo.livewallpaper.graphic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.syvavo.livewallpaper.scenario.ControllerBuilder;
import com.syvavo.livewallpaper.scenario.GLGenericRenderer;
import com.syvavo.livewallpaper.scenario.ScenarioController;
import com.syvavo.livewallpaper.scenario.SensorEventInterface;

import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rajawali.materials.SkyboxMaterial;
import rajawali.materials.TextureInfo;
import rajawali.primitives.Cube;
import rajawali.util.ObjectColorPicker;

/**
 * Generic renderer class
 * Used to display scene
 * according to scene configuration description.
 *
 */
public class GLGenericSettingRenderer extends GLGenericRenderer implements SensorEventInterface {
	private static final String TAG = GLGenericSettingRenderer.class.getName();
	/**
	 * Both stay -1 until the first onSurfaceChanged stores the real size.
	 */
	private int width = -1;
	private int height = -1;

	/**
	 * Scenario controller
	 */
	private ScenarioController controller = null;
	/**
	 * Count of 1, released once initScene() has run. Drawing, actions and sensor events wait on it, so
	 * they never run before the controller is built.
	 */
	private CountDownLatch readyLatch = null;

	public GLGenericSettingRenderer(Context context) {
		super(context);
		readyLatch = new CountDownLatch(1);
	}

	@Override
	protected void initScene() {
		try {
			// A failed build is only logged, which leaves controller null for every later call.
			controller = ControllerBuilder.INSTANCE.build(getContext(),true);
		} catch (Throwable t) {
			Log.d(TAG, "Exception while trying to read the controller configuration file " + t.getMessage());
			t.printStackTrace();
		}
		// Picks reach the controller as they do in the base renderer.
		colorPicker = new ObjectColorPicker(this);
		colorPicker.setOnObjectPickedListener(controller);
		if (controller != null) {
			controller.attachRenderer(this);
		}
		// Counted down even when the build failed, so waiting threads are always released; the
		// base renderer's callbacks wait on its own latch.
		readyLatch.countDown();
		initLatch.countDown();
	}

	@Override
	protected void destroyScene() {
		try {
			// Any Throwable here is printed and swallowed.
			if (controller != null) {
				controller.detachRenderer(this);
			}
	
			clearChildren();
		} catch (Throwable t) {
			t.printStackTrace(); 
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		try {
			// Errors from the base setup are printed and not rethrown.
			super.onSurfaceCreated(gl, config);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {

		super.onSurfaceChanged(gl, width, height);
		
		this.width = width;
		this.height = height;

		// The controller is null before initScene has run or when the build failed; the stored
		// fields still hold the size for updateScene.
		if (controller != null) {
			controller.setSurfaceSize(width, height);
		}

	}

	@Override
	public void onDrawFrame(GL10 gl) {
		try {
			// An interrupt ends the wait early and is ignored; the null check below then decides
			// whether anything runs.
			readyLatch.await();
		} catch (InterruptedException e) {
		}

		if (controller != null) {
			
	        // The timer ticks only on frames that reach the controller, so its delta is measured
	        // between such frames.
	        frameTimer.tick();
			try {
				// The controller updates the scene before the base draw, so this frame shows the
				// changes; any Throwable from either call skips the rest of the frame and is
				// printed.
				controller.updateScene(getContext(), this, width, height, frameTimer.getDelta());

				
				super.onDrawFrame(gl);
				
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		try {
			readyLatch.await();
		} catch (InterruptedException e) {
		}

		if (controller != null) {
			controller.update(visible);
		}
	}
	
	@Override
	public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
		try {
			readyLatch.await();
		} catch (InterruptedException e) {
		}

		if (controller != null) {
			controller.handleAction(getContext(), action, x, y, z, extras, resultRequested);
		}
		
		// Null is returned even when resultRequested is true.
		return null;
	}

	@Override
	public void onSensorEvent(String name, float x, float y, float z, long timestamp) {
		try {
			readyLatch.await();
		} catch (InterruptedException e) {
		}

		if (controller != null) {
			controller.handleSensorEvent(getContext(), name, x, y, z, timestamp);
		}
	}
	
	/**
	 * Builds the skybox cube from six drawable resources.
	 */
	@Override
	public void setSkybox(final int poszTexture, final int negxTexture,
			final int negzTexture, final int posxTexture, final int posyTexture, final int negyTexture) {
		
				// A cube of size 700; the second argument is passed as true.
				mSkybox = new Cube(700, true);
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				// RGB_565 stores no alpha and uses two bytes per pixel.
				options.inScaled = true;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				
			    Bitmap posx = BitmapFactory.decodeResource(mContext.getResources(), posxTexture, options);      
			    Bitmap negx = BitmapFactory.decodeResource(mContext.getResources(), negxTexture, options);      
			    Bitmap posy = BitmapFactory.decodeResource(mContext.getResources(), posyTexture, options);      
			    Bitmap negy = BitmapFactory.decodeResource(mContext.getResources(), negyTexture, options);      
			    Bitmap posz = BitmapFactory.decodeResource(mContext.getResources(), poszTexture, options);      
			    Bitmap negz = BitmapFactory.decodeResource(mContext.getResources(), negzTexture, options);      

			    
			    // The array is built in the order +x, -x, +y, -y, +z, -z, which differs from the
			    // parameter order (+z, -x, -z, +x, +y, -y); each face must arrive in its own
			    // parameter slot.
			    TextureInfo mEnvironmentTexture = mTextureManager.addCubemapTextures(new Bitmap[] { posx, negx, posy, negy, posz, negz }, false, false);
				SkyboxMaterial material = new SkyboxMaterial();
				material.addTexture(mEnvironmentTexture);
				mSkybox.setMaterial(material);
				
	}

	@Override
	public Cube getSkybox() {
		return mSkybox;
	}
	
	

}
