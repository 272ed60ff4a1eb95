/*
 * Reuses the Settings screen as a launcher entry. A user who has no "firstStart" flag is first
 * sent to InstallPopupActivity in a new task; otherwise a screen view is logged.
 */
package com.music.psy.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.syvavo.livewallpaper.service.SyvavoContext;
import com.google.analytics.tracking.android.EasyTracker;

public class LauncherSetting extends Settings
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		SharedPreferences prefs = getSharedPreferences("psy_settings",
				MODE_PRIVATE);
		if (!prefs.contains("firstStart"))
		{
			Intent myIntent = new Intent(LauncherSetting.this,
					InstallPopupActivity.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(myIntent);
			finish();
		} else
		{
			EasyTracker tracker = (EasyTracker) SyvavoContext.getService(this,
					"analytic");
			EasyTracker.getTracker().sendView("Luncher Settings");
		}

		// Called in both branches because Android requires every onCreate to reach the superclass,
		// even after finish().
		super.onCreate(savedInstanceState);
	}
}
