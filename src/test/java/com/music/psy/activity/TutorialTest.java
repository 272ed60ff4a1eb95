/*
 * Robolectric test of the store upsell page and the two tutorial pages. tap() checks that the
 * first child of the page's root was drawn from the expected drawable, clicks the root, asserts
 * the page finishes and returns the class of the activity it started. The test walks upsell, page
 * one, page two and Settings in portrait, repeats page one after a change to landscape, then
 * switches the resource qualifiers to landscape and clears the "psy_settings" flags to check the
 * landscape pictures and when "tutorial_displayed" is written.
 */
package com.music.psy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.music.psy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The upsell page (shown once), then the two tutorial pages, in either orientation, ending on Settings. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("psy_settings", 0);

    /** Checks the page's picture, taps it and returns the screen it opens. */
    private Class<?> tap(Activity page, int root, int picture) {
        View layout = page.findViewById(root);
        // The page root must be a ViewGroup whose first child is the ImageView.
        ImageView image = (ImageView) ((ViewGroup) layout).getChildAt(0);
        // The drawable is matched on the resource id it was created from, which tells portrait and
        // landscape pictures apart.
        assertEquals(picture, shadowOf(image.getDrawable()).getCreatedFromResId());
        layout.performClick();
        assertTrue(page.isFinishing());
        return shadowOf(shadowOf(page).getNextStartedActivity()).getIntentClass();
    }

    private static Configuration landscape(Activity activity) {
        // The current configuration is copied so only the orientation changes.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        return config;
    }

    @Test
    public void upsellOnceThenTutorialPagesInEitherOrientation() {
        Activity upsell = Robolectric.buildActivity(StoreUpsellActivity.class).setup().get();
        assertTrue(prefs.contains("firstTimeUpsell"));
        assertEquals(TutorialActivity.class, tap(upsell, R.id.store_upsell_layout_root, R.drawable.tutorial1));
        // Once "firstTimeUpsell" is stored, a new upsell page finishes at once.
        assertTrue(Robolectric.buildActivity(StoreUpsellActivity.class).setup().get().isFinishing());

        Activity page1 = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        // Page one writes "tutorial_displayed" while it is set up.
        assertTrue(prefs.contains("tutorial_displayed"));
        assertEquals(Tutorial2Activity.class, tap(page1, R.id.tutorial_layout_root, R.drawable.tutorial2));
        assertEquals(Settings.class, tap(Robolectric.buildActivity(Tutorial2Activity.class).setup().get(),
                R.id.tutorial_layout_root, R.drawable.tutorial3));
        ActivityController<TutorialActivity> turned = Robolectric.buildActivity(TutorialActivity.class).setup();
        turned.configurationChange(landscape(turned.get()));
        // turned.get() is read after the change, so the tap goes to whichever instance the
        // controller holds now, and it shows the landscape picture.
        assertEquals(Tutorial2Activity.class, tap(turned.get(), R.id.tutorial_layout_root, R.drawable.tutorial2_l));

        // The "+land" qualifier applies to activities built after this line, so they pick
        // landscape resources when they are created.
        RuntimeEnvironment.setQualifiers("+land");
        // Both flags are removed so the upsell shows again, and so the check below can see when
        // page two writes "tutorial_displayed".
        prefs.edit().remove("firstTimeUpsell").remove("tutorial_displayed").commit();
        upsell = Robolectric.buildActivity(StoreUpsellActivity.class).setup().get();
        assertEquals(TutorialActivity.class, tap(upsell, R.id.store_upsell_layout_root, R.drawable.tutorial1_l));
        ActivityController<Tutorial2Activity> page2 = Robolectric.buildActivity(Tutorial2Activity.class).setup();
        assertEquals(Settings.class, tap(page2.get(), R.id.tutorial_layout_root, R.drawable.tutorial3_l));
        // The flag is absent after page two's tap and present after its pause, stop and destroy,
        // so page two writes it during that teardown.
        assertFalse(prefs.contains("tutorial_displayed"));
        page2.pause().stop().destroy();
        assertTrue(prefs.contains("tutorial_displayed"));
    }
}
