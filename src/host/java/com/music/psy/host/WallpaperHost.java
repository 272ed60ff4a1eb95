/*
 * Runs the app's own code under Robolectric from one JUnit test, which main starts through
 * JUnitCore, and turns standard input into user actions with a printed transcript. run builds the
 * wallpaper driver, opens the launcher settings screen, then loops: command performs one action
 * and report prints the result. report lists the renderer's scene objects. It compares each media
 * player against the playing map to print only sound changes, drains the started-activity queue
 * (opening in-app screens through open), and prints a newly shown dialog once, remembered in
 * lastDialog.
 */
package com.music.psy.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.music.psy.activity.LauncherSetting;
import com.music.psy.graphic.GLBannerGraphicEngine;
import com.music.psy.wallpaper.WallpaperDriver;
import com.syvavo.livewallpaper.graphic.GLPlaneGraphicEngine;
import com.syvavo.livewallpaper.scenario.AbstractLayer;
import com.syvavo.livewallpaper.scenario.GraphicEngine;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import rajawali.BaseObject3D;
import rajawali.Geometry3D;

/**
 * Runs the app in Robolectric, its host: the stand-in server, the live wallpaper started as Android
 * starts it (service, engine, surface, visible) and the launcher screen. Then it reads commands from
 * standard input and prints what a user would see: the visible layers, the sounds, the screens and their
 * texts.
 *
 * <pre>
 * tap X Y | doubletap X Y | sms | email | hide | show | wait SECONDS | open SCREEN
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperHost {

    /**
     * Raw resource names that clip tries in order against a player's data source; the first match
     * is printed, and a source matching none is printed whole.
     */
    private static final String[] CLIPS = {"intro1", "intro2", "intro3", "intro4", "sexy_lady", "ttwiineun_nom",
            "oppan_gangnam_style"};

    private Application app;
    private WallpaperDriver wallpaper;
    /**
     * Every shadow player created since run installed the create listener, in creation order;
     * entries are never removed, so stopped players are still checked.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
    /**
     * Clip each player was playing at the previous report, or null when it was not started; report
     * compares against it so only changes are printed.
     */
    private final Map<ShadowMediaPlayer, String> playing = new HashMap<ShadowMediaPlayer, String>();
    /**
     * Dialog already printed, so that the same dialog is not printed again at every report.
     */
    private Dialog lastDialog;

    /**
     * Failure traces go to standard error so standard output holds only the transcript; the exit
     * code is 0 only when the test passed.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(WallpaperHost.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Installed before the driver is built, so players created while the wallpaper starts up
        // are already collected.
        ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> players.add(shadow));
        wallpaper = new WallpaperDriver(false, 320, 470);
        System.out.println("live wallpaper started on a 320x470 screen (scene origin in the middle, y up)");
        report();
        System.out.println("> open LauncherSetting");
        open(new Intent(app, LauncherSetting.class));
        report();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Ends at end of input; each line that is neither blank nor a # comment is echoed, run,
        // and followed by a report, even when the command failed.
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            // A blank line still splits into one empty word, which is why the first word is tested
            // for emptiness.
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                command(words);
            } catch (RuntimeException e) {
                System.out.println("  cannot: " + e);
            }
            report();
        }
    }

    private void command(String[] words) throws Exception {
        // Lowercased with the root locale, so TAP and tap match whatever the default locale is.
        switch (words[0].toLowerCase(Locale.ROOT)) {
            case "tap":
                wallpaper.tap(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
                break;
            case "doubletap":
                wallpaper.doubleTap(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
                break;
            case "sms":
                app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
                // One 0.1 s step lets the wallpaper react to the broadcast before report looks at
                // it.
                wallpaper.advance(0.1f);
                break;
            case "email":
                app.sendBroadcast(new Intent("android.intent.action.PROVIDER_CHANGED",
                        Uri.parse("content://gmail-ls/unread/inbox")));
                wallpaper.advance(0.1f);
                break;
            case "hide":
                // Calls the engine's visibility callback directly, as the system would when the
                // home screen is covered or shown.
                wallpaper.engine.onVisibilityChanged(false);
                wallpaper.advance(0.1f);
                break;
            case "show":
                wallpaper.engine.onVisibilityChanged(true);
                wallpaper.advance(0.1f);
                break;
            case "wait":
                // Time passes for the network and the timers too, not only for the frames.
                for (float waited = 0; waited < Float.parseFloat(words[1]); waited += 0.1f) {
                    // The argument is parsed again on every pass; "wait 1" runs about ten 100 ms
                    // steps, and zero or a negative number runs none.
                    Thread.sleep(100);
                    wallpaper.advance(0.1f);
                }
                break;
            case "open":
                // A word with a dot is taken as a full class name; any other word is looked up
                // among the package's declared activities.
                String name = words[1].contains(".") ? words[1] : findActivity(words[1]);
                open(new Intent().setClassName(app, name));
                break;
            default:
                System.out.println("  commands: tap X Y, doubletap X Y, sms, email, hide, show, wait SECONDS, open SCREEN");
        }
    }

    private String findActivity(String simpleName) throws Exception {
        for (android.content.pm.ActivityInfo info : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_ACTIVITIES).activities) {
            // The leading dot makes the match whole-name: "Setting" does not match
            // LauncherSetting. The first declared match wins.
            if (info.name.endsWith("." + simpleName)) {
                return info.name;
            }
        }
        // Unchecked, so run prints it as "cannot:" and goes on reading commands.
        throw new IllegalArgumentException("no screen " + simpleName);
    }

    /** Shows a screen of the app as Android would, and prints its texts. */
    private void open(Intent intent) {
        // setup drives the activity through its start-up lifecycle; the class comes from the
        // intent's component, which must therefore be set.
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        // Lets frames and timers move once the screen is up, as on a device.
        wallpaper.advance(0.1f);
        // An activity that finished during creation is still printed, marked "(closed)".
        System.out.println("  screen " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (closed)" : "")
                + texts(activity.getWindow().getDecorView()));
        if (activity instanceof PreferenceActivity) {
            // The adapter may be null when the screen has no preferences; its entries are printed
            // here because texts skips adapter views.
            ListAdapter entries = ((PreferenceActivity) activity).getListView().getAdapter();
            for (int i = 0; entries != null && i < entries.getCount(); i++) {
                System.out.println("    entry " + entries.getItem(i));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Depth-first over the view tree. A view that is not VISIBLE hides its whole subtree, and only
     * non-empty TextView texts are printed, each in brackets.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append("]");
        }
        if (view instanceof ViewGroup && !(view instanceof android.widget.AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Prints the scene, then what changed for the ears and the other screens. */
    private void report() throws Exception {
        for (BaseObject3D object : wallpaper.renderer().getChildren()) {
            System.out.println("  layer " + describe(object));
        }
        for (ShadowMediaPlayer player : players) {
            // Any state other than STARTED, such as paused or stopped, counts as silent.
            String clip = player.getState() == ShadowMediaPlayer.State.STARTED ? clip(player) : null;
            String before = playing.get(player);
            // Prints "started" on a new sound and also on a switch from one clip to another on the
            // same player; "stopped" only when it had been playing.
            if (clip != null && !clip.equals(before)) {
                // Only the left channel's volume is shown.
                System.out.println(String.format(Locale.ROOT, "  sound %s started (volume %.2f)", clip,
                        player.getLeftVolume()));
            } else if (clip == null && before != null) {
                System.out.println("  sound " + before + " stopped");
            }
            playing.put(player, clip);
        }
        // Reads the queue until empty; screens opened here may start further activities, which the
        // same loop then picks up. Other apps' intents are printed as URIs.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                open(intent);
            } else {
                System.out.println("  opens " + intent.toUri(0));
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, so of two dialogs shown between reports only the
        // second is printed.
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            System.out.println("  dialog" + texts(dialog.getWindow().getDecorView()));
        }
    }

    private String clip(ShadowMediaPlayer player) {
        for (String clip : CLIPS) {
            if (player.getDataSource().equals(DataSource.toDataSource(app,
                    Uri.parse("android.resource://com.music.psy/raw/" + clip)))) {
                return clip;
            }
        }
        return String.valueOf(player.getDataSource());
    }

    private String describe(BaseObject3D object) throws Exception {
        Geometry3D g = object.getGeometry();
        // The size is the geometry's bounding extent on x and y, for example min -1 and max 1 give
        // 2.
        StringBuilder out = new StringBuilder(String.format(Locale.ROOT, "%-24s at (%.0f, %.0f) size %.0fx%.0f",
                object.getName(), object.getX(), object.getY(), g.getMaxX() - g.getMinX(), g.getMaxY() - g.getMinY()));
        // Links the scene object to its scenario layer by name; with no layer of that name, no
        // texture, state or opacity is added.
        AbstractLayer layer = wallpaper.controller().getScenario().findObject(object.getName());
        GraphicEngine engine = layer == null ? null : layer.getEngine();
        if (engine != null && engine.getTexture() != null) {
            out.append(" texture ").append(engine.getTexture().getName());
            // Read by reflection and printed from 1: index 0 of a 4-frame texture shows as "frame
            // 1/4". Single-frame textures print no frame.
            Integer frame = (Integer) WallpaperDriver.field(engine, "frameIndex");
            if (frame != null && engine.getTexture().getFrames().size() > 1) {
                out.append(" frame ").append(frame + 1).append("/").append(engine.getTexture().getFrames().size());
            }
        }
        if (engine instanceof GLBannerGraphicEngine) {
            GLBannerGraphicEngine.BANNER_STATE state = ((GLBannerGraphicEngine) engine).getState();
            out.append(" state ").append(state);
            if (state == GLBannerGraphicEngine.BANNER_STATE.TWITTER_FEED) {
                // Each feed state prints the text it is showing, read from the engine's fields.
                out.append(" \"").append(WallpaperDriver.field(engine, "tweetText")).append('"');
            } else if (state == GLBannerGraphicEngine.BANNER_STATE.BANDS_IN_TOWN_FEED) {
                out.append(" \"").append(WallpaperDriver.field(engine, "bandName")).append('"');
            }
        }
        // An image drawn by the app (the banner's tweet or show) is read back from a file.
        if (object.getMaterial() != null && !object.getMaterial().getTextureInfoList().isEmpty() && object.getMaterial().getTextureInfoList().get(0).getTexture() != null) {
            // Null for a texture not created from a file, and then no image is printed.
            String file = shadowOf(object.getMaterial().getTextureInfoList().get(0).getTexture()).getCreatedFromPath();
            if (file != null) {
                out.append(" image ").append(new java.io.File(file).getName());
            }
        }
        // Fully opaque planes print no opacity.
        if (engine instanceof GLPlaneGraphicEngine && ((GLPlaneGraphicEngine) engine).getOpacity() < 1f) {
            out.append(String.format(Locale.ROOT, " opacity %.2f", ((GLPlaneGraphicEngine) engine).getOpacity()));
        }
        return out.toString();
    }
}
