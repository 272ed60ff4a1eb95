/*
 * Shows the last tutorial page, which TutorialActivity opens. Tapping anywhere on its root layout
 * opens Settings in a new task and finishes this page. The layout is chosen by screen orientation,
 * both on creation and when the activity handles an orientation change itself, and the tap
 * listener is attached again each time because the old views are replaced. The
 * "tutorial_displayed" flag is written when the activity is destroyed, so it is set however the
 * page is left.
 */
package com.music.psy.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.syvavo.livewallpaper.service.SyvavoContext;
import com.google.analytics.tracking.android.EasyTracker;
import com.music.psy.R;

/**
 * This class provides the last tutorial dialog message
 * and redirects the user to Settings
 * 
 */

public class Tutorial2Activity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Sets a layout to the tutorial dialog
		LinearLayout layout = null;
		// Portrait and landscape use separate layouts that share the root id tutorial_layout_root,
		// so the same lookup works for both.
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.tutorial_layout2);
			layout = (LinearLayout) findViewById(R.id.tutorial_layout_root);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.tutorial_landscape_layout2);
			layout = (LinearLayout) findViewById(R.id.tutorial_layout_root);
		}

		EasyTracker tracker = (EasyTracker) SyvavoContext.getService(this, "analytic");
		EasyTracker.getTracker().sendView("Tutorial page 3");

		// When you click the dialog it opens the settings activity.
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SharedPreferences prefs = getSharedPreferences("psy_settings",
						MODE_PRIVATE);

				Intent myIntent = new Intent(Tutorial2Activity.this,
						Settings.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(myIntent);
				// Finishing after starting Settings takes this page off the back stack.
				finish();

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Written in onDestroy rather than on the tap, so leaving with back also records the
		// tutorial as seen.
		markTutorialDisplayed();

	}

	/**
	 * Called instead of recreating the activity only when the activity is declared to handle
	 * configuration changes itself. setContentView discards the previous views together with their
	 * listener.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		LinearLayout layout = null;

		// Checks the orientation of the screen
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.tutorial_landscape_layout2);
			layout = (LinearLayout) findViewById(R.id.tutorial_layout_root);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.tutorial_layout2);
			layout = (LinearLayout) findViewById(R.id.tutorial_layout_root);
		}

		// When you click the dialog it opens the settings activity.
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SharedPreferences prefs = getSharedPreferences("psy_settings",
						MODE_PRIVATE);

				Intent myIntent = new Intent(Tutorial2Activity.this,
						Settings.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(myIntent);
				finish();

			}
		});

	}

	/**
	 * Saves that the tutorial has been displayed.
	 */
	private void markTutorialDisplayed() {
		SharedPreferences prefs = getSharedPreferences("psy_settings",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("tutorial_displayed", true);
		// commit writes synchronously, so the flag is stored before onDestroy returns.
		editor.commit();
	}

}
