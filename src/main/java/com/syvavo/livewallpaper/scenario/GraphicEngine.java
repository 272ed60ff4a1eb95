package com.syvavo.livewallpaper.scenario;

import android.content.Context;
import android.graphics.Color;

import com.syvavo.livewallpaper.interaction.State;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;

import rajawali.BaseObject3D;
import rajawali.lights.DirectionalLight;
import rajawali.materials.AMaterial;
import rajawali.math.Number3D;

/**
 * Draws the object of one layer. The layer calls attach, onFrame and detach; the engines override
 * the hooks these lead to: attach → load → initialize(Context, renderer) → initialize(renderer);
 * onFrame → onUpdate → update; detach → unload → dispose.
 */
public class GraphicEngine {

	private Context context;
	private String name;
	private JSONObject parameters = new JSONObject();
	private boolean enabled = true;
	private boolean selectable = false;
	private Number3D position = null;
	private Number3D rotation = null;
	private Number3D scale = null;
	private Constructor lightConstructor = null;
	private Constructor materialConstructor = null;
	private AbstractObj obj = null;
	private ArrayList<Texture> textures = new ArrayList<Texture>();
	private Texture texture = null;
	private DirectionalLight light = null;
	private boolean dirty = false;
	private boolean loaded = false;

	protected GLGenericRenderer renderer = null;
	protected boolean hidden = false;
	protected Timer timer = null;

	public GraphicEngine(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	// ---------------------------------------------
	// Layer lifecycle
	// ---------------------------------------------

	public void attach(Context context, GLGenericRenderer renderer) {
		this.renderer = renderer;
		load(context, renderer);
		loaded = true;
		startTimer();
	}

	public State onFrame(Context context, GLGenericRenderer renderer, int width, int height, float timeDelta) {
		return onUpdate(context, renderer, timeDelta);
	}

	public void detach(Context context, GLGenericRenderer renderer) {
		stopTimer();
		unload(context, renderer);
		loaded = false;
	}

	public void load(Context context, GLGenericRenderer renderer) {
		initialize(context, renderer);
	}

	public void initialize(Context context, GLGenericRenderer renderer) {
		initialize(renderer);
	}

	public void initialize(GLGenericRenderer renderer) {
		if (getTexture() == null && !textures.isEmpty())
			selectTexture(0);
	}

	public State onUpdate(Context context, GLGenericRenderer renderer, float timeDelta) {
		return update(context, renderer, timeDelta);
	}

	public State update(Context context, GLGenericRenderer renderer, float timeDelta) {
		return null;
	}

	public void unload(Context context, GLGenericRenderer renderer) {
		dispose(context, renderer);
	}

	public void dispose(Context context, GLGenericRenderer renderer) {
	}

	/**
	 * The GL context was re-created: the textures of a loaded engine are uploaded again.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (loaded)
			reloadTextures(renderer);
	}

	public void reloadTextures(GLGenericRenderer renderer) {
		if (getObject() != null)
			applyMaterial(getContext(), getObject(), renderer);
	}

	public void onVisibilityChanged(boolean visible) {
	}

	public void reset() {
	}

	/**
	 * Called by the engine's timer and by the controllers (a tap on the banner).
	 */
	public void activate() {
	}

	public void onPreferencesChanged() {
	}

	public void start(boolean activateNow) {
		startTimer();
		if (activateNow)
			activate();
	}

	public void stop() {
		stopTimer();
	}

	/**
	 * The base engine has no period; engines with one (the banner) override this.
	 */
	protected void startTimer() {
	}

	protected void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	// ---------------------------------------------
	// Scene helpers
	// ---------------------------------------------

	public void applyMaterial(Context context, BaseObject3D object, GLGenericRenderer renderer) {
	}

	public void setupObject(GLGenericRenderer renderer, BaseObject3D object) {
		object.setName(getEngineName());
	}

	/**
	 * Adds the object to the scene when it is visible; an object already there (the surface's
	 * re-creation adds it again) is left in its place.
	 */
	public void addToScene(GLGenericRenderer renderer, BaseObject3D object) {
		setupObject(renderer, object);
		if (isVisible() && !renderer.getChildren().contains(object))
			renderer.addChild(object);
	}

	/**
	 * Puts the object in the scene or takes it out, as enabled and hidden say.
	 */
	protected void updateVisibility() {
		BaseObject3D object = getObject();
		if (!loaded || renderer == null || object == null)
			return;
		renderer.removeChild(object);
		if (isVisible())
			renderer.addChild(object);
	}

	public BaseObject3D getObject() {
		return getSphere();
	}

	public BaseObject3D getSphere() {
		return null;
	}

	// ---------------------------------------------
	// Configuration
	// ---------------------------------------------

	public Context getContext() {
		return context;
	}

	public String getEngineName() {
		return name;
	}

	public String getModelName() {
		return getEngineName();
	}

	public void setParameters(JSONObject parameters) {
		this.parameters = parameters != null ? parameters : new JSONObject();
	}

	public JSONObject getParameters() {
		return parameters;
	}

	public JSONObject getConfiguration() {
		return getParameters();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		updateVisibility();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isVisible() {
		return enabled && !hidden;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public boolean isPickable() {
		return selectable;
	}

	public void setPosition(Number3D position) {
		this.position = position;
	}

	public void setRotation(Number3D rotation) {
		this.rotation = rotation;
	}

	public void setScale(Number3D scale) {
		this.scale = scale;
	}

	public float getPositionX() {
		return position != null ? position.x : 0;
	}

	public float getPositionY() {
		return position != null ? position.y : 0;
	}

	public float getPositionZ() {
		return position != null ? position.z : 0;
	}

	public void setLightConstructor(Constructor lightConstructor) {
		this.lightConstructor = lightConstructor;
	}

	public void setMaterialConstructor(Constructor materialConstructor) {
		this.materialConstructor = materialConstructor;
	}

	/**
	 * A new material of the layer's "material" class; the object keeps the one it is given.
	 */
	public AMaterial getMaterial() {
		return (AMaterial) newInstance(materialConstructor);
	}

	public DirectionalLight getLight() {
		if (light == null && lightConstructor != null)
			light = (DirectionalLight) newInstance(lightConstructor);
		return light;
	}

	private static Object newInstance(Constructor constructor) {
		try {
			return constructor.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void setObj(AbstractObj obj) {
		this.obj = obj;
	}

	public AbstractObj getModelLoader() {
		return obj;
	}

	/**
	 * The raw resource named by the layer's "obj".
	 */
	public int getResourceId() {
		return context.getResources().getIdentifier(context.getPackageName() + ":raw/" + obj.getName().trim(), null, null);
	}

	public boolean isDoubleSided() {
		return parameters.optBoolean("doubleSided", false);
	}

	public boolean isTransparent() {
		return parameters.optBoolean("transparent", false);
	}

	public int getColor() {
		return parameters.optInt("color", Color.WHITE);
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isLoaded() {
		return loaded;
	}

	// ---------------------------------------------
	// Textures
	// ---------------------------------------------

	public void addTexture(Texture texture) {
		textures.add(texture);
	}

	public Texture getTexture() {
		return texture;
	}

	public Texture getTexture(int index) {
		return textures.get(index);
	}

	public void selectTexture(int index) {
		texture = textures.get(index);
	}

	/**
	 * Selects the texture of that name; the layer's refresh (or the engine) then reloads it.
	 */
	public void setTexture(String textureName) {
		for (Texture t : textures) {
			if (t.getName().equals(textureName)) {
				texture = t;
				return;
			}
		}
	}

	public Texture getBitmapSet() {
		return getTexture();
	}

	public void selectBitmapSet(int index) {
		selectTexture(index);
	}

	/**
	 * Runs activate() on each tick of the engine's timer.
	 */
	public static class GraphicEngineTimerTask extends TimerTask {
		private final GraphicEngine engine;

		public GraphicEngineTimerTask(GraphicEngine engine) {
			this.engine = engine;
		}

		@Override
		public void run() {
			engine.activate();
		}
	}
}
