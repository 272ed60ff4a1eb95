/*
 * Shows the first of two tutorial pages, opened from Settings and from the store upsell screen. A
 * tap on the root layout opens Tutorial2Activity in a new task and finishes this page. The
 * "tutorial_displayed" flag in "psy_settings" is written as soon as the page is created. The
 * layout choice by orientation is repeated in onConfigurationChanged, which must attach the tap
 * listener again to the newly inflated root.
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

import net.pushad.ad.poster.AppPosterManager;

/**
 * This class provides the tutorial message
 * and redirects the user to the second tutorial page
 *
 */

public class TutorialActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set at creation, before any layout is shown, so the flag holds even if the user backs
		// out of this first page; Tutorial2Activity writes the same key again.
		markTutorialDisplayed();

		// Sets a layout to the tutorial dialog
		LinearLayout layout = null;
		// Both layouts use the root id tutorial_layout_root, so the same lookup serves either
		// orientation.
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.tutorial_layout);
			layout = (LinearLayout) findViewById(R.id.tutorial_layout_root);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.tutorial_landscape_layout);
			layout = (LinearLayout) findViewById(R.id.tutorial_layout_root);
		}

		EasyTracker tracker = (EasyTracker) SyvavoContext.getService(this, "analytic");
		// The upsell screen logs "Tutorial page 1" and Tutorial2Activity logs "Tutorial page 3",
		// so the three views form one sequence.
		EasyTracker.getTracker().sendView("Tutorial page 2");

		// When you click the dialog it opens Tutorial2 activity.
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent myIntent = new Intent(TutorialActivity.this,
						Tutorial2Activity.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(myIntent);
				// Finishing leaves only the next page on the back stack.
				finish();

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs only when the activity handles the change itself. The old views and their listener are
	 * replaced, so the listener is set again below.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		LinearLayout layout = null;

		// Checks the orientation of the screen
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.tutorial_landscape_layout);
			// An AppPosterManager is created with this activity only after switching to the
			// landscape layout; the portrait branch creates none.
			new AppPosterManager(this);
			layout = (LinearLayout) findViewById(R.id.tutorial_layout_root);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.tutorial_layout);
			layout = (LinearLayout) findViewById(R.id.tutorial_layout_root);
		}

		// When you click the dialog it opens Tutorial2 activity.
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent myIntent = new Intent(TutorialActivity.this,
						Tutorial2Activity.class);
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
		editor.commit();
	}

}
