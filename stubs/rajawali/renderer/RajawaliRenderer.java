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
 * manager, the children in draw order (q, added through b(BaseObject3D) so a subclass's ordering
 * applies), the skybox, the camera, the viewport size and the objects registered for picking. It runs
 * the init hook a() once, from the first onSurfaceCreated, on the caller's thread; onDrawFrame "draws"
 * the skybox and then each child, calling its material's and its own per-draw hooks. The wallpaper
 * side (rajawali.wallpaper.Wallpaper) calls these methods from the engine's callbacks.
 */
public class RajawaliRenderer implements GLSurfaceView.Renderer {
	protected Context c;
	protected TextureManager s;
	/** The skybox. */
	protected Cube A;
	/** The children, in draw order. */
	protected Vector<BaseObject3D> q = new Vector<BaseObject3D>();
	/** Set when a new colour picker was made after the surface was re-created. */
	protected boolean E;
	protected GLResources t = new GLResources();
	protected FrameTimer a = new FrameTimer();

	private Camera camera = new Camera();
	private final List<BaseObject3D> pickables = new ArrayList<BaseObject3D>();
	private boolean initialized;
	private int width, height;

	public RajawaliRenderer(Context context) {
		c = context;
		s = new TextureManager();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (!initialized) {
			initialized = true;
			a();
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
		if (A != null)
			A.render(camera);
		for (BaseObject3D child : new ArrayList<BaseObject3D>(q))
			child.render(camera);
	}

	/** Init hook: builds the scene; run once, from the first onSurfaceCreated. */
	protected void a() {
	}

	/** Destroy hook: tears the scene down. */
	protected void b() {
		h();
	}

	/** Runs the destroy hook b() (for the wallpaper, which cannot call it). */
	public void destroyScene() {
		b();
	}

	/** Removes every child. */
	protected void h() {
		q.clear();
	}

	public void d() {
	}

	public boolean e() {
		return false;
	}

	protected void c(boolean value) {
	}

	/** Whether the GL context was kept when the surface was re-created: never, without GL. */
	protected boolean o() {
		return false;
	}

	/** Visibility of the wallpaper. */
	public void a(boolean visible) {
	}

	/** Offsets of the wallpaper (Engine.onOffsetsChanged). */
	public void a(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
	}

	/** Wallpaper command (Engine.onCommand). */
	public Bundle a(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
		return null;
	}

	/** Skybox from six drawable resources: the project's renderers build it. */
	public void a(int front, int right, int back, int left, int up, int down) {
	}

	public void setSkybox(Bitmap front, Bitmap right, Bitmap back, Bitmap left, Bitmap up, Bitmap down) {
		A = new Cube(700, true);
		SkyboxMaterial material = new SkyboxMaterial();
		material.addTexture(s.addCubemapTextures(new Bitmap[] { front, right, back, left, up, down }, false, false));
		A.setMaterial(material);
	}

	/** The skybox (GLGenericSettingRenderer overrides it). */
	public Cube c() {
		return A;
	}

	/** Registers an object for picking. */
	public void a(BaseObject3D object) {
		if (!pickables.contains(object))
			pickables.add(object);
	}

	public List<BaseObject3D> getPickables() {
		return pickables;
	}

	public void b(BaseObject3D child) {
		q.add(child);
	}

	public void c(BaseObject3D child) {
		q.remove(child);
	}

	public void addChild(BaseObject3D child) {
		b(child);
	}

	public void removeChild(BaseObject3D child) {
		c(child);
	}

	public List<BaseObject3D> getChildren() {
		return q;
	}

	public Context j() {
		return c;
	}

	public TextureManager k() {
		return s;
	}

	public TextureManager getTextureManager() {
		return k();
	}

	/** Viewport width and height. */
	public int m() {
		return width;
	}

	public int n() {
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

	/** Frame timer: a() ticks, b() is the time between the last two ticks, in seconds. */
	public static class FrameTimer {
		private long last = -1, delta;

		public void a() {
			long now = SystemClock.uptimeMillis();
			delta = last < 0 ? 0 : now - last;
			last = now;
		}

		public float b() {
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
