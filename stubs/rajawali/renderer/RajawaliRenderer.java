package rajawali.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.SystemClock;

import rajawali.BaseObject3D;
import rajawali.Camera;
import rajawali.materials.SkyboxMaterial;
import rajawali.materials.TextureManager;
import rajawali.primitives.Cube;

/**
 * Stand-in for the 3D library's renderer: a plain scene graph, no GL. It keeps the context, the texture
 * manager, the children in draw order (mChildren, added through addChild so a subclass's ordering
 * applies), the skybox, the camera, the viewport size and the objects registered for picking. It runs
 * the init hook initScene() once, from the first onSurfaceCreated, on the caller's thread; onDrawFrame
 * "draws" the skybox and then each child, calling its material's and its own per-draw hooks. The
 * wallpaper side (rajawali.wallpaper.Wallpaper) calls these methods from the engine's callbacks.
 */
public class RajawaliRenderer implements GLSurfaceView.Renderer {
	protected Context mContext;
	protected TextureManager mTextureManager;
	/** The skybox. */
	protected Cube mSkybox;
	/** The children, in draw order. */
	protected Vector<BaseObject3D> mChildren = new Vector<BaseObject3D>();
	/** Set when a new colour picker was made after the surface was re-created. */
	protected boolean mReloadPickerInfo;
	protected GLResources t = new GLResources();
	protected FrameTimer frameTimer = new FrameTimer();

	private Camera camera = new Camera();
	private final List<BaseObject3D> pickables = new ArrayList<BaseObject3D>();
	private boolean initialized;
	private int width, height;

	public RajawaliRenderer(Context context) {
		mContext = context;
		mTextureManager = new TextureManager();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (!initialized) {
			initialized = true;
			initScene();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		this.width = width;
		this.height = height;
		camera.setProjectionMatrix(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (mSkybox != null)
			mSkybox.render(camera);
		for (BaseObject3D child : new ArrayList<BaseObject3D>(mChildren))
			child.render(camera);
	}

	/** Init hook: builds the scene; run once, from the first onSurfaceCreated. */
	protected void initScene() {
	}

	/** Destroy hook: tears the scene down. */
	protected void destroyScene() {
		clearChildren();
	}

	/** Runs the destroy hook destroyScene() (for the wallpaper, which cannot call it). */
	public void onSurfaceDestroyed() {
		destroyScene();
	}

	/** Removes every child. */
	protected void clearChildren() {
		mChildren.clear();
	}

	public void startRendering() {
	}

	public boolean stopRendering() {
		return false;
	}

	protected void c(boolean value) {
	}

	/** Whether the GL context was kept when the surface was re-created: never, without GL. */
	protected boolean o() {
		return false;
	}

	/** Visibility of the wallpaper. */
	public void onVisibilityChanged(boolean visible) {
	}

	/** Offsets of the wallpaper (Engine.onOffsetsChanged). */
	public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
	}

	/** Wallpaper command (Engine.onCommand). */
	public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
		return null;
	}

	/** Skybox from six drawable resources: the project's renderers build it. */
	public void setSkybox(int front, int right, int back, int left, int up, int down) {
	}

	public void setSkybox(Bitmap front, Bitmap right, Bitmap back, Bitmap left, Bitmap up, Bitmap down) {
		mSkybox = new Cube(700, true);
		SkyboxMaterial material = new SkyboxMaterial();
		material.addTexture(mTextureManager.addCubemapTextures(new Bitmap[] { front, right, back, left, up, down }, false, false));
		mSkybox.setMaterial(material);
	}

	/** The skybox. */
	public Cube getSkybox() {
		return mSkybox;
	}

	/** Registers an object for picking. */
	public void registerPickable(BaseObject3D object) {
		if (!pickables.contains(object))
			pickables.add(object);
	}

	public List<BaseObject3D> getPickables() {
		return pickables;
	}

	public void addChild(BaseObject3D child) {
		mChildren.add(child);
	}

	public void removeChild(BaseObject3D child) {
		mChildren.remove(child);
	}

	public List<BaseObject3D> getChildren() {
		return mChildren;
	}

	public Context getContext() {
		return mContext;
	}

	public TextureManager getTextureManager() {
		return mTextureManager;
	}

	/** Viewport width and height. */
	public int getViewportWidth() {
		return width;
	}

	public int getViewportHeight() {
		return height;
	}

	/** A null camera keeps the current one. */
	public void setCamera(Camera camera) {
		if (camera != null)
			this.camera = camera;
	}

	public Camera getCamera() {
		return camera;
	}

	public void setWeight(int weight) {
	}

	/** Frame timer: tick() ticks, getDelta() is the time between the last two ticks, in seconds. */
	public static class FrameTimer {
		private long last = -1, delta;

		public void tick() {
			long now = SystemClock.uptimeMillis();
			delta = last < 0 ? 0 : now - last;
			last = now;
		}

		public float getDelta() {
			return delta / 1000f;
		}
	}

	/** GL resources: a(false) forgets them, c() reloads them (nothing to do without GL). */
	public static class GLResources {
		public void a(boolean keep) {
		}

		public void c() {
		}
	}
}
