package com.music.psy.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService.Engine;
import android.view.MotionEvent;

import com.syvavo.livewallpaper.scenario.GLWallpaper;
import com.syvavo.livewallpaper.scenario.ScenarioController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import rajawali.renderer.RajawaliRenderer;
import standin.StandInServer;

/**
 * Starts the live wallpaper as the system does (service, engine, surface, visibility) and plays the
 * user's part: taps, time passing. Robolectric has no window for a wallpaper engine, so the engine
 * gets the system's connection object without its binder, only telling whether it is a preview.
 */
public class WallpaperDriver {

    public final WallpaperService service;
    public final GLWallpaper.GLEngine engine;

    public WallpaperDriver(boolean preview, int width, int height) throws Exception {
        StandInServer.start(new File("stubs/standin/data"));
        // Every clip plays for a second.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // As on a device, an image file that is not there (yet) decodes to nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // A media store that takes file paths, as it does for this app (written before scoped storage).
        ShadowContentResolver.registerProviderInternal("media", null);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(new RoboCursor());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        service = Robolectric.buildService(WallpaperService.class).create().get();
        engine = (GLWallpaper.GLEngine) service.onCreateEngine();
        attach(engine, preview);
        engine.onCreate(null);
        engine.onSurfaceCreated(null);
        engine.onSurfaceChanged(null, 0, width, height);
        engine.onVisibilityChanged(true);
        advance(0.1f);
    }

    private static void attach(Engine engine, boolean preview) throws Exception {
        Class<?> wrapperClass = Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper");
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        Object wrapper = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, wrapperClass);
        Field isPreview = wrapperClass.getDeclaredField("mIsPreview");
        isPreview.setAccessible(true);
        isPreview.setBoolean(wrapper, preview);
        Field field = Engine.class.getDeclaredField("mIWallpaperEngine");
        field.setAccessible(true);
        field.set(engine, wrapper);
    }

    public RajawaliRenderer renderer() {
        return engine.getRenderer();
    }

    public ScenarioController controller() throws Exception {
        return (ScenarioController) field(renderer(), "controller");
    }

    /** A field of the object, declared by its class or the nearest superclass that has one, or null. */
    public static Object field(Object target, String name) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    /** Lets the given seconds pass: frames are drawn and timers run. */
    public void advance(float seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    public void tap(float x, float y) {
        touch(x, y);
        advance(0.5f);
    }

    public void doubleTap(float x, float y) {
        touch(x, y);
        advance(0.1f);
        touch(x, y);
        advance(0.05f);
    }

    private void touch(float x, float y) {
        long down = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        advance(0.05f);
        engine.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }
}
