/*
 * Shows the wallpaper's preferences, which are stored in the "psy_settings" file that the other
 * activities also use for their one-time flags. onCreate points the preference manager at that
 * file, registers this activity as its change listener, inflates the preference XML and wires up a
 * share button. onSharedPreferenceChanged reports each tracked toggle to analytics and, for the
 * icon and elevator sound toggles, sends a local broadcast. Tree clicks open the tutorial or the
 * rate dialog, and the activity finishes whenever it is paused.
 */
package com.music.psy.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ImageView;

import com.syvavo.livewallpaper.service.SyvavoContext;
import com.google.analytics.tracking.android.EasyTracker;
import com.music.psy.util.AppRater;
import com.music.psy.R;

import android.support.v4.content.LocalBroadcastManager;

/**
 * This activity shows the user preferences.
 * 
 */
public class Settings extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Root of the inflated preference hierarchy, found under the key "settings_root"; the two
	 * fields below are looked up inside it.
	 */
	private PreferenceScreen rootScreen;

	private PreferenceCategory smsAudioCategory;
	private Preference smsAudioPreference;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences settings = getSharedPreferences("psy_settings",
				Context.MODE_PRIVATE);

		EasyTracker tracker = (EasyTracker) SyvavoContext.getService(this, "analytic");
		EasyTracker.getTracker().sendView("Settings");

		// Must run before addPreferencesFromResource so the inflated preferences read and write
		// "psy_settings" instead of the default file. It must also run before registering so the
		// listener sits on that same file.
		getPreferenceManager().setSharedPreferencesName("psy_settings");
		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

		setTitle(R.string.psy_settings);
		setContentView(R.layout.settings);

		addPreferencesFromResource(R.xml.settings);

		rootScreen = (PreferenceScreen) findPreference("settings_root");

		// Share button in view
		ImageView shareButton = (ImageView) findViewById(R.id.share_btn);
		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				EasyTracker tracker = (EasyTracker) SyvavoContext.getService(
						Settings.this, "analytic");
				EasyTracker.getTracker().sendEvent("APP_INTERACTION", "Click", "share", 0L);

				String url = getResources().getString(R.string.googleplay_url);
				String uri = Uri.parse(url).toString();

				String subject = getResources().getString(R.string.share_title);
				String baseMessage = getResources().getString(
						R.string.share_text);
				// For a share_text of "Look", the body is "Look: ", then a line break, then the
				// store URL.
				String shareBody = baseMessage + ": \n" + uri;
				String title = "Share "
						+ getResources().getString(R.string.about_message);

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
				shareIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, R.drawable.icon);

				Intent chooser = Intent.createChooser(shareIntent, title);
				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(chooser);

			}
		});

		// Looked up only after the XML is inflated, because findPreference returns null for keys
		// that have not been added yet.
		smsAudioCategory = (PreferenceCategory) rootScreen
				.findPreference("cat_sms_audio");
		smsAudioPreference = rootScreen
				.findPreference("sms_audio_box");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each return to the foreground, with "settings" as the source tag.
		AppRater.incrementClickAndPrompt(this, "settings");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissed before finishing so that an open rating dialog does not outlive the activity's
		// window.
		if (AppRater.getDialog() != null)
			AppRater.getDialog().dismiss();
		// Pausing ends the activity, so leaving for the tutorial, the share chooser or another app
		// closes this screen, and it is built again from scratch next time.
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate so the preference file stops calling back into a
		// destroyed activity.
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		SharedPreferences settings = getSharedPreferences("psy_settings",
				Context.MODE_PRIVATE);
		EasyTracker tracker = (EasyTracker) SyvavoContext.getService(this, "analytic");

		// Keys are matched ignoring case. Each value is read back with a default of true, so a
		// missing entry is reported as "on".
		if (key.equalsIgnoreCase("icon_box")) {
			if (settings.getBoolean("icon_box", true))
				EasyTracker.getTracker().sendEvent("SETTINGS_INTERACTION", "Settings Icon",
						"on", 0L);
			else
				EasyTracker.getTracker().sendEvent("SETTINGS_INTERACTION", "Settings Icon",
						"off", 0L);

			// Only the icon and elevator toggles notify in-process receivers through this action;
			// the other toggles are only logged.
			Intent intent = new Intent(
					"com.syvavo.event.preferences");
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		} else if (key.equalsIgnoreCase("elevator_audio_box")) {

			if (settings.getBoolean("elevator_audio_box", true))
				EasyTracker.getTracker().sendEvent("SETTINGS_INTERACTION", "Audio Effects",
						"elevator doors on", 0L);
			else
				EasyTracker.getTracker().sendEvent("SETTINGS_INTERACTION", "Audio Effects",
						"elevator doors off", 0L);

			Intent intent = new Intent(
					"com.syvavo.event.preferences");
			LocalBroadcastManager.getInstance(Settings.this).sendBroadcast(intent);
		} else if (key.equalsIgnoreCase("sms_audio_box")) {

			if (settings.getBoolean("sms_audio_box", true))
				EasyTracker.getTracker().sendEvent("SETTINGS_INTERACTION", "Audio Effects",
						"sms notification on", 0L);
			else
				EasyTracker.getTracker().sendEvent("SETTINGS_INTERACTION", "Audio Effects",
						"sms notification off", 0L);
		} else if (key.equalsIgnoreCase("notification_gmail_box")) {

			if (settings.getBoolean("notification_gmail_box", true))
				EasyTracker.getTracker().sendEvent("SETTINGS_INTERACTION", "Audio Effects",
						"gmail notification on", 0L);
			else
				EasyTracker.getTracker().sendEvent("SETTINGS_INTERACTION", "Audio Effects",
						"gmail notification off", 0L);
		} else if (key.equalsIgnoreCase("twitter_box")) {

			if (settings.getBoolean("twitter_box", true))
				EasyTracker.getTracker().sendEvent("SETTINGS_INTERACTION", "Twitter Banner ",
						"twitter banner on", 0L);
			else
				EasyTracker.getTracker().sendEvent("SETTINGS_INTERACTION", "Twitter Banner ",
						"twitter banner off", 0L);
		}

	}

	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {

		// Returning true tells the framework the click was handled; only keys that match neither
		// branch are passed to the superclass.
		boolean result = true;
		String key = preference.getKey();
		EasyTracker tracker = (EasyTracker) SyvavoContext.getService(this, "analytic");

		if (key.equals("tutorial_link")) {
			EasyTracker.getTracker().sendEvent("APP_INTERACTION", "Click", "tutorial", 0L);

			Intent myIntent = new Intent(Settings.this, TutorialActivity.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(myIntent);

		}

		else if (key.equals("rate_link")) {
			// An editor on the "apprater" file is passed to AppRater together with a source tag
			// naming this screen.
			SharedPreferences sp = getSharedPreferences("apprater", 0);
			SharedPreferences.Editor editor = sp.edit();
			AppRater.showRateDialog(Settings.this, editor,
					"ratings_initiated_from_settings");
		}

		else {
			result = super.onPreferenceTreeClick(preferenceScreen, preference);
		}

		return result;
	}

}
