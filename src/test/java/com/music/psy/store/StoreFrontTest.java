/*
 * Robolectric test of StoreFront: while "firstStart" is missing from "psy_settings", the store
 * front starts InstallPopupActivity when it is created, and a click on its root finishes it. Once
 * the flag is stored, a new store front starts nothing.
 */
package com.music.psy.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.music.psy.R;
import com.music.psy.activity.InstallPopupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The store front closes on a tap; before the first start it also opens the install popup. */
@RunWith(RobolectricTestRunner.class)
public class StoreFrontTest {

    @Test
    public void closesOnATap() {
        Activity store = Robolectric.buildActivity(StoreFront.class).setup().get();
        assertEquals(InstallPopupActivity.class.getName(),
                shadowOf(store).getNextStartedActivity().getComponent().getClassName());
        store.findViewById(R.id.store_front_root).performClick();
        assertTrue(store.isFinishing());

        // Storing "firstStart" makes the next store front skip the popup.
        RuntimeEnvironment.getApplication().getSharedPreferences("psy_settings", 0).edit().putBoolean("firstStart", true).commit();
        store = Robolectric.buildActivity(StoreFront.class).setup().get();
        assertNull(shadowOf(store).getNextStartedActivity());
    }
}
