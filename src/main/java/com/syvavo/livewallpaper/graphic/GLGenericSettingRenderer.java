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
	private int width = -1;
	private int height = -1;

	/**
	 * Scenario controller
	 */
	private ScenarioController controller = null;
	/**
	 * Count of 1, released once a() has run. Drawing, actions and sensor events wait on it, so
	 * they never run before the controller is built.
	 */
	private CountDownLatch readyLatch = null;

	public GLGenericSettingRenderer(Context context) {
		super(context);
		readyLatch = new CountDownLatch(1);
	}

	@Override
	protected void a() {
		try {
			// A build failure is only logged. The controller stays null, and the callbacks below
			// then skip their work.
			controller = ControllerBuilder.INSTANCE.build(j(),true);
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
	protected void b() {
		try {
			// Any Throwable here is printed and swallowed.
			if (controller != null) {
				controller.detachRenderer(this);
			}
	
			h();
		} catch (Throwable t) {
			t.printStackTrace(); 
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		try {
			super.onSurfaceCreated(gl, config);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {

		super.onSurfaceChanged(gl, width, height);
		
		// Stored for onDrawFrame to pass to updateScene; both stay -1 until the first call.
		this.width = width;
		this.height = height;

		if (controller != null) {
			controller.setSurfaceSize(width, height);
		}

	}

	@Override
	public void onDrawFrame(GL10 gl) {
		try {
			// An interrupt is ignored, and the controller null check still guards the work below.
			readyLatch.await();
		} catch (InterruptedException e) {
		}

		if (controller != null) {
			
	        a.a();
			try {
				// The scene is updated before the parent draws, so the frame shows the new state.
				// A Throwable from either step is printed and that frame is skipped.
				controller.updateScene(j(), this, width, height, a.b());

				
				super.onDrawFrame(gl);
				
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	@Override
	public void a(boolean visible) {
		try {
			readyLatch.await();
		} catch (InterruptedException e) {
		}

		if (controller != null) {
			controller.update(visible);
		}
	}
	
	@Override
	public Bundle a(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
		try {
			readyLatch.await();
		} catch (InterruptedException e) {
		}

		if (controller != null) {
			controller.handleAction(j(), action, x, y, z, extras, resultRequested);
		}
		
		// Always returns null, whatever resultRequested is.
		return null;
	}

	@Override
	public void onSensorEvent(String name, float x, float y, float z, long timestamp) {
		try {
			readyLatch.await();
		} catch (InterruptedException e) {
		}

		if (controller != null) {
			controller.handleSensorEvent(j(), name, x, y, z, timestamp);
		}
	}
	
	/**
	 * Builds the skybox cube from six drawable resources.
	 */
	@Override
	public void a(final int poszTexture, final int negxTexture,
			final int negzTexture, final int posxTexture, final int posyTexture, final int negyTexture) {
		
				A = new Cube(700, true);
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inScaled = true;
				// RGB_565 uses two bytes per pixel and keeps no alpha.
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				
			    Bitmap posx = BitmapFactory.decodeResource(c.getResources(), posxTexture, options);      
			    Bitmap negx = BitmapFactory.decodeResource(c.getResources(), negxTexture, options);      
			    Bitmap posy = BitmapFactory.decodeResource(c.getResources(), posyTexture, options);      
			    Bitmap negy = BitmapFactory.decodeResource(c.getResources(), negyTexture, options);      
			    Bitmap posz = BitmapFactory.decodeResource(c.getResources(), poszTexture, options);      
			    Bitmap negz = BitmapFactory.decodeResource(c.getResources(), negzTexture, options);      

			    
			    // The array order is posx, negx, posy, negy, posz, negz, which differs from the
			    // parameter order; keep it when editing.
			    TextureInfo mEnvironmentTexture = s.addCubemapTextures(new Bitmap[] { posx, negx, posy, negy, posz, negz }, false, false);
				SkyboxMaterial material = new SkyboxMaterial();
				material.addTexture(mEnvironmentTexture);
				A.setMaterial(material);
				
	}

	@Override
	public Cube c() {
		return A;
	}
	
	

}
