/*
 * Runs the first-launch flow for the live wallpaper. On the first creation it logs a screen view,
 * sends user details, stores the "firstStart" flag in "psy_settings" and opens the system live
 * wallpaper picker; on any later creation it finishes at once. The picker is started with
 * startActivityForResult, and onActivityResult closes the activity when the picker returns. If the
 * picker cannot be started, a dialog explains the problem, and its Ok button closes the activity.
 * LauncherSetting checks the same "firstStart" key to decide whether to send the user here.
 */
package com.music.psy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.Toast;

import com.syvavo.livewallpaper.service.SyvavoContext;
import com.syvavo.livewallpaper.service.NotificationsRalnevan;
import com.talbedor.lib.bi.SyvavoBI;
import com.talbedor.lib.bi.UserInfos;
import com.talbedor.lib.lwpbi.SyvavoLwpBi;
import com.talbedor.lib.token.SyvavoToken;
import com.google.analytics.tracking.android.EasyTracker;
import com.music.psy.wallpaper.WallpaperService;
import com.music.psy.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * This activity is used to auto start the LWP
 * on first time and pops up the menu of the phone.
 */
public class InstallPopupActivity extends Activity {
    /**
     * Handed to the picker on API 16 and later so that it opens with this wallpaper already
     * selected.
     */
    private static final Class<?> serviceClass = WallpaperService.class;
    
    /**
     * The same request code is used by both picker launches and is matched in onActivityResult.
     */
    private int requestCode = 1;
    /**
     * Cleared when a launch throws, so onActivityResult leaves closing the activity to the problem
     * dialog's Ok button.
     */
    private boolean resultPending = true;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// Constructed and started on every creation, whether or not this is the first start.
		NotificationsRalnevan ralnevan = new NotificationsRalnevan(this);
		ralnevan.start(this);
        
        if(isFirstStart()){
        	EasyTracker tracker = (EasyTracker) SyvavoContext.getService(this, "analytic");
			EasyTracker.getTracker().sendView("Wallpaper select");
        	
        	// Runs before the flag is written and before the picker opens, so user details are
        	// sent even if the picker fails. The flag is also written whatever the outcome, so
        	// this branch runs only once.
        	sendUserInfos();
        	markFirstStart();
    		// API 16 and later can preselect a component. Older versions get only the generic
    		// chooser, so a toast tells the user which entry to pick.
    		if (Build.VERSION.SDK_INT >= 16) { // Jelly Bean 4.1
    			try {
    				ComponentName cn = new ComponentName(this, serviceClass);
	            	
	            	Intent i = new Intent();
	            	i.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
	            	i.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, cn);
	            	startActivityForResult(i, requestCode);
    			} catch (Exception e) {
    				resultPending = false;
    				showProblemDialog();
    			}
    		}
    		else {
    			Spanned styledText = Html.fromHtml("<br/><br/><big><big>"
    	        		+ "You are now in the <b>Live Wallpaper Menu</b>."
    	        		+ "<br/><br/><br/>"
    	        		+ "Choose <i>\"Official PSY Gangnam Style LWP\"</i> to start the live wallpaper."
    	        		+ "</big></big><br/><br/>");
    	        // Final so that the catch block below can cancel it if the chooser fails to start.
    	        final Toast toast = Toast.makeText(getApplicationContext(), styledText, Toast.LENGTH_LONG);
    	        toast.setGravity(Gravity.BOTTOM, 5, 5);
    	        toast.show();

	        	try {
	            	Intent launchIntent = new Intent();
	            	launchIntent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
	            	startActivityForResult(launchIntent, requestCode);
	        	} catch (Exception e) {
    				resultPending = false;
    				toast.cancel();
	        		showProblemDialog();
	        	}
    		}	
        }else{
        	finish();
        }  
    }  
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only the picker's own request closes the activity, and only while no launch error has
    	// handed closing over to the dialog.
    	if (requestCode == this.requestCode && resultPending) {
    		finish();
    	}
    }
    
    private void showProblemDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Problem Loading Live Wallpaper");
		builder.setMessage("Your device might not support live wallpapers. " +
				"Check to see if your device supports live wallpapers by doing the following:" +
				"\n\nHome > Menu > Wallpaper > Live Wallpapers\n");
		// Pressing back only dismisses the dialog; only the Ok button finishes the activity.
		builder.setCancelable(true);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
				finish();
			}
		});
		final AlertDialog alert = builder.create();	
		alert.show();
    }
        
    /**
     * Check when the live-wallpaper is first installed/started
     * 
     * @return true if it's the first time LWP started else false
     */
    private boolean isFirstStart(){
    	// The key's presence marks a past start, and the boolean value that markFirstStart stores
    	// is never read.
    	SharedPreferences prefs = getSharedPreferences("psy_settings", MODE_PRIVATE);
    	return !prefs.contains("firstStart");
    }
    
    /**
     * Saves that the LWP is not first time installed/started
     */
    private void markFirstStart(){
		SharedPreferences prefs = getSharedPreferences("psy_settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("firstStart", true);
		editor.commit();
    }
    
    /**
     * Generates userInfos and sends them to server
     */
	private void sendUserInfos()
	{
		// The client secret is set before SyvavoLwpBi.init, in the same order InitBiLib uses.
		SyvavoToken.setClientSecret(getApplicationContext().getResources().getString(
				R.string.syvavoBi_secretKey));
		
		EasyTracker tracker = (EasyTracker) SyvavoContext.getService(this, "analytic");
		
		try {
			// A failure here is only printed, and the user details below are still built and sent.
			SyvavoLwpBi.init(this);

		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		SharedPreferences settings = getSharedPreferences(
				"ReferralParamsFile", 0);

		String phoneManufacturer = android.os.Build.MANUFACTURER;

		// For example, maker M and model Q give the description "M Q".
		String description = phoneManufacturer + " " + android.os.Build.MODEL;
		// The clock reading makes the suffix, e.g. 1500 ms gives "sundae_1500".
		String alias = "sundae_" + System.currentTimeMillis();
		
		String currentDateTime =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
		UserInfos userInfos = UserInfos.getUserInfos(this);
		userInfos.setAlias(alias);
		userInfos.setDescription(description);
		try {
			userInfos.sendInfos(this);
			// The event is logged only if sendInfos returns without throwing. A failure in either
			// call is printed and ignored.
			SyvavoBI.logEvent(this, "user_init", currentDateTime);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
