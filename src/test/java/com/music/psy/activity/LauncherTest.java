/*
 * Robolectric tests of the launcher and the install popup it hands off to. launch() builds
 * LauncherSetting and returns whatever activity it started: InstallPopupActivity while
 * "firstStart" is missing from "psy_settings", and nothing after that. The first test follows the
 * popup through the live wallpaper preview, during which it registers one user with TestServer and
 * stores "firstStart", and then checks that a second launch no longer forwards. The second test
 * makes unresolvable intents fail, so the preview cannot start and the popup shows its problem
 * dialog instead.
 */
package com.music.psy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.analytics.tracking.android.EasyTracker;
import com.music.psy.wallpaper.WallpaperService;
import com.talbedor.lib.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The launcher icon: the first start sets the wallpaper up, later starts open the settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestServer.SecretApp.class)
public class LauncherTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the activities write; whether "firstStart" is in it decides which
     * path launch() takes.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("psy_settings", 0);

    /** Taps the launcher icon; returns the install popup it forwards to, or null. */
    private Intent launch() {
        Activity launcher = Robolectric.buildActivity(LauncherSetting.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // The launcher must finish exactly when it forwarded somewhere, so a forwarding launcher
        // that stays open fails, and so does a non-forwarding one that closes.
        assertEquals(next != null, launcher.isFinishing());
        return next;
    }

    @Test
    public void firstStartOpensTheLiveWallpaperPreviewThenSettings() throws Exception {
        TestServer.start(context);
        // The count is taken before the popup runs, so the check at the user count below shows
        // that exactly one user was added, whatever earlier tests left on the server.
        int users = TestServer.services.users().size();

        Intent popup = launch();
        assertEquals(InstallPopupActivity.class.getName(), popup.getComponent().getClassName());
        // The popup is built from the launcher's own intent, so it starts with whatever extras the
        // launcher sent.
        Activity install = Robolectric.buildActivity(InstallPopupActivity.class, popup).setup().get();

        assertEquals(users + 1, TestServer.services.users().size());
        assertTrue(prefs.contains("firstStart"));
        Intent preview = shadowOf(install).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
        assertEquals(new ComponentName(context, WallpaperService.class),
                preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // The popup stays open while the preview is out and finishes once any result comes back, a
        // cancelled one included.
        assertFalse(install.isFinishing());
        shadowOf(install).receiveResult(preview, Activity.RESULT_CANCELED, null);
        assertTrue(install.isFinishing());

        // With "firstStart" stored, the launcher starts nothing and stays open, and it records the
        // settings view with the tracker.
        assertNull(launch());
        assertTrue(EasyTracker.getTracker().views.contains("Luncher Settings"));
        // A popup opened after the first start finishes at once.
        assertTrue(Robolectric.buildActivity(InstallPopupActivity.class).setup().get().isFinishing());
    }

    @Test
    public void withoutLiveWallpapersTheProblemDialogShows() {
        // With activity checks on, starting an intent that no activity resolves fails, so the live
        // wallpaper preview cannot open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity install = Robolectric.buildActivity(InstallPopupActivity.class).setup().get();

        // "firstStart" is stored even though the preview never started.
        assertTrue(prefs.contains("firstStart"));
        AlertDialog problem = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Problem Loading Live Wallpaper", shadowOf(problem).getTitle().toString());
        assertFalse(install.isFinishing());
        problem.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's dismissal is posted; idling the main looper runs it before the finish
        // check.
        ShadowLooper.idleMainLooper();
        assertTrue(install.isFinishing());
    }
}
