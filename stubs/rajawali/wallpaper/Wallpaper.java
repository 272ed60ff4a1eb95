package rajawali.wallpaper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import rajawali.renderer.RajawaliRenderer;

/**
 * Stand-in for the 3D library's live wallpaper service, without GL. Its engine owns a renderer (made by
 * the subclass in onCreateRenderer) and turns the engine's callbacks into the renderer's: surface
 * created and changed into onSurfaceCreated/onSurfaceChanged, visibility into onVisibilityChanged, offsets into
 * onOffsetsChanged; while the surface is there and the wallpaper visible it draws
 * a frame every FRAME_MILLIS from a Handler on the main looper. Touches and commands go to the
 * subclass's hooks, and only once the surface is there (the renderer's init hook has run by then).
 */
public abstract class Wallpaper extends WallpaperService {
	public static final long FRAME_MILLIS = 33;

	/** Makes the renderer of an engine (engine.isPreview() tells the preview apart). */
	protected abstract RajawaliRenderer onCreateRenderer(WallpaperEngine engine);

	/** A touch on the wallpaper. */
	protected void onTouchEvent(WallpaperEngine engine, MotionEvent event) {
	}

	/** A command sent to the wallpaper (a tap, a drop, ...); by default the renderer's command hook. */
	protected Bundle onCommand(WallpaperEngine engine, String action, int x, int y, int z, Bundle extras,
			boolean resultRequested) {
		return engine.getRenderer().onCommand(action, x, y, z, extras, resultRequested);
	}

	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}

	public class WallpaperEngine extends Engine {
		private final Handler handler = new Handler(Looper.getMainLooper());
		private RajawaliRenderer renderer;
		private boolean surface;
		private int width, height;
		private boolean visible;
		/** The visibility the renderer was last told. */
		private boolean rendererVisible;
		private boolean drawing;

		private final Runnable frame = new Runnable() {
			public void run() {
				if (!drawing)
					return;
				renderer.onDrawFrame(null);
				handler.postDelayed(this, FRAME_MILLIS);
			}
		};

		public RajawaliRenderer getRenderer() {
			if (renderer == null)
				renderer = onCreateRenderer(this);
			return renderer;
		}

		/**
		 * Tears the scene of the current renderer down (its destroyScene() hook) and puts a new one in
		 * its place, which gets the surface, its size and the visibility the old one had.
		 */
		public void rebuildRenderer() {
			stopFrames();
			RajawaliRenderer old = renderer;
			renderer = null;
			if (old != null)
				old.onSurfaceDestroyed();
			if (surface) {
				getRenderer().onSurfaceCreated(null, null);
				renderer.onSurfaceChanged(null, width, height);
			}
			rendererVisible = false;
			updateFrames();
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
			getRenderer();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			getRenderer().onSurfaceCreated(null, null);
			surface = true;
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			this.width = width;
			this.height = height;
			getRenderer().onSurfaceChanged(null, width, height);
			updateFrames();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			this.visible = visible;
			updateFrames();
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
				int xPixelOffset, int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
			getRenderer().onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			if (surface)
				Wallpaper.this.onTouchEvent(this, event);
		}

		@Override
		public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
			if (!surface)
				return null;
			return Wallpaper.this.onCommand(this, action, x, y, z, extras, resultRequested);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			surface = false;
			updateFrames();
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onDestroy() {
			surface = false;
			updateFrames();
			if (renderer != null)
				renderer.onSurfaceDestroyed();
			super.onDestroy();
		}

		/** Tells the renderer the visibility (once its surface is there) and starts or stops the frames. */
		private void updateFrames() {
			if (surface && visible != rendererVisible) {
				rendererVisible = visible;
				getRenderer().onVisibilityChanged(visible);
			}
			if (surface && visible && !drawing) {
				drawing = true;
				handler.post(frame);
			} else if (!(surface && visible)) {
				stopFrames();
			}
		}

		private void stopFrames() {
			drawing = false;
			handler.removeCallbacks(frame);
		}
	}
}
