/*
 * Activity for the store screen that shows the store_front layout and closes itself when the user
 * taps its root view or when it is paused. It also starts InstallPopupActivity whenever the
 * "firstStart" key is missing from the "psy_settings" preferences.
 */
package com.music.psy.store;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.music.psy.activity.InstallPopupActivity;
import com.music.psy.R;

public class StoreFront extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		System.out.println("StoreFront!!!");
		
		SharedPreferences settings = getSharedPreferences("psy_settings", 0);
		
		// Only the key's presence is checked, and this class never writes it, so the popup is
		// started on every create while the key is absent.
		if (!settings.contains("firstStart")) {
			
			Intent updateIntent = new Intent(this, InstallPopupActivity.class);
			updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(updateIntent);
		}
			
		setContentView(R.layout.store_front);
		
		LinearLayout root = (LinearLayout)findViewById(R.id.store_front_root);
		root.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				StoreFront.this.finish();
			}
		});
	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Because the activity finishes on pause, it never stays in the back stack once it leaves
		// the screen.
		finish();
	}
}
