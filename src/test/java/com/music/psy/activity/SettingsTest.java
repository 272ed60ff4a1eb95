/*
 * Robolectric tests of the Settings preference screen. clickPreference and findByText are static
 * helpers that SettingsDialogsTest also uses: the first finds a preference's row in the list
 * adapter by identity and clicks it, the second walks a view tree depth first for a TextView with
 * exactly the given text. The first test counts local broadcasts on "com.syvavo.event.preferences"
 * while it toggles the switches, then checks the share, tutorial and rate entries. The second test
 * uses visit() and press() to start Settings again and again and checks when the rating dialog,
 * which keeps its state in "apprater", appears.
 */
package com.music.psy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.music.psy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The settings screen: switches, share, tutorial and rating entries, and the rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Clicks the row of a preference as the list does. */
    public static void clickPreference(PreferenceActivity activity, String key) {
        ListAdapter adapter = activity.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The match is on the Preference object itself, so key must name a preference on this
            // screen; header rows never match.
            if (adapter.getItem(i) == activity.findPreference(key)) {
                // A null view still reaches the list's item click listener, with i as both the
                // position and the id.
                activity.getListView().performItemClick(null, i, i);
                // Handlers that the click posts run before the caller asserts anything.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // An unknown key fails the test instead of being skipped quietly.
        fail("no row " + key);
    }

    /** The view under root whose text is text. */
    public static View findByText(View root, String text) {
        // Only exact equality on the text's string form counts; the first match in depth-first
        // order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // A leaf that is neither a matching TextView nor a ViewGroup ends this branch with null.
        return null;
    }

    @Test
    public void switchesShareTutorialAndRate() {
        Context context = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous receiver count, since a captured local must be
        // effectively final.
        final int[] broadcasts = {0};
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter("com.syvavo.event.preferences"));
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        SharedPreferences prefs = context.getSharedPreferences("psy_settings", 0);
        broadcasts[0] = 0; // the first start stores the switches' defaults

        String[] keys = {"icon_box", "elevator_audio_box", "sms_audio_box", "notification_gmail_box", "twitter_box"};
        for (String key : keys) {
            clickPreference(settings, key);
            // Every switch starts on, so one click turns it off; the default of true means a key
            // that was never saved also fails.
            assertFalse(key, prefs.getBoolean(key, true));
        }
        // Two broadcasts for five switches means only some switches announce a change; turning
        // icon_box back on raises the count to 3, so icon_box is one of them.
        assertEquals(2, broadcasts[0]);
        clickPreference(settings, "icon_box");
        assertTrue(prefs.getBoolean("icon_box", false));
        assertEquals(3, broadcasts[0]);

        settings.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must end with the store URL string.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(context.getString(R.string.googleplay_url)));

        clickPreference(settings, "tutorial_link");
        assertEquals(TutorialActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        clickPreference(settings, "rate_link");
        // The rate entry shows its dialog at once, separately from the visit counting in the next
        // test.
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        assertNotNull(findByText(rating.getWindow().getDecorView(), context.getString(R.string.rate_message_text1)));
    }

    /** Opens Settings once more; returns the rating dialog it shows, or null. */
    private static Dialog visit(ActivityController<?>[] last) {
        if (last[0] != null) {
            // The previous Settings instance is torn down, so each call is a fresh visit and old
            // instances do not stay alive.
            last[0].pause().stop().destroy();
        }
        // Clearing the shadow's dialogs makes getLatestDialog report only a dialog from this
        // start, not one left over from the last visit.
        ShadowDialog.reset();
        last[0] = Robolectric.buildActivity(Settings.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was made but is not showing counts as no prompt.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void press(Dialog dialog, int text) {
        // text is a string resource id; the view in the dialog with that text is clicked, and the
        // dialog must be closed afterwards.
        findByText(dialog.getWindow().getDecorView(), dialog.getContext().getString(text)).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void ratingPromptEverySecondVisitUntilRatedOrDeclined() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences rater = context.getSharedPreferences("apprater", 0);
        ActivityController<?>[] last = {null};

        // Visit one has no prompt and visit two prompts; after "remind later" the count goes on,
        // so visit three is quiet and visit four prompts again.
        assertNull(visit(last));
        press(visit(last), R.string.rate_remind_later);
        assertFalse(rater.getBoolean("dont_show_again", false));
        assertNull(visit(last));
        press(visit(last), R.string.rate_message_text1);
        // The store intent is started by the Settings instance that showed the dialog, so last[0]
        // is read before the next visit replaces it.
        Intent market = shadowOf((Activity) last[0].get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(context.getString(R.string.googleplay_market_url), market.getDataString());
        assertTrue(rater.getBoolean("dont_show_again", false));
        // Once dont_show_again is set, even the visits that would prompt stay quiet.
        assertNull(visit(last));
        assertNull(visit(last));

        // Clearing "apprater" restarts the count, so the first visit is quiet again and the second
        // prompts.
        rater.edit().clear().commit();
        assertNull(visit(last));
        // "No thanks" sets dont_show_again too, and later visits stay quiet.
        press(visit(last), R.string.rate_no_thanks);
        assertTrue(rater.getBoolean("dont_show_again", false));
        assertNull(visit(last));
        assertNull(visit(last));
    }
}
