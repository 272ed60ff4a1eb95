package com.music.psy.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.talbedor.lib.bi.SyvavoBI;
import com.talbedor.lib.lwpbi.SyvavoLwpBi;
import com.talbedor.lib.token.SyvavoToken;
import com.music.psy.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Initialises the Syvavo BI library and logs the live wallpaper
 * activation date the first time, then finishes.
 */
public class InitBiLib  extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set before init and logEvent so every BI call below runs with the client secret already
		// configured.
		SyvavoToken
				.setClientSecret(getApplicationContext().getResources()
						.getString(
								R.string.syvavoBi_secretKey));
		try {

			SyvavoLwpBi.init(this);
			SharedPreferences prefs = getSharedPreferences("psy_settings", MODE_PRIVATE);
			
			// The flag is written only after logEvent returns. If init or logging throws, nothing
			// is stored and the date is logged again on the next launch.
			if(!prefs.contains("LWPActivationDate")){
				String currentDateTime =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
				SyvavoBI.logEvent(this, "LWPActivationDate", currentDateTime);
				saveActivationFlag();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		// This runs on both success and failure, so the activity always closes itself right after
		// starting.
		finish();
	}

	/**
	 * 	Saves the activation flag as true so the activation date is only logged once.
	 */
	private void saveActivationFlag(){
		// This is the same file and key that onCreate checks. Only the key's presence is tested,
		// so the stored boolean is never read.
		SharedPreferences prefs = getSharedPreferences("psy_settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("LWPActivationDate", true);
		editor.commit();
	}
}
