/*
 * Runs the click action for a wallpaper banner layer and then names the scenario state to move to.
 * load must run first, because it sets the state name that execute later returns. execute acts
 * only when the layer's engine is a GLBannerGraphicEngine: in one banner state it opens the feed
 * URL resource, and in the other it opens an external app or its website. Each branch records an
 * analytics event before it starts an activity. execute returns the same state name whether or not
 * anything was opened.
 */
package com.music.psy.interaction;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.syvavo.livewallpaper.interaction.Task;
import com.syvavo.livewallpaper.scenario.AbstractLayer;
import com.syvavo.livewallpaper.service.SyvavoContext;
import com.google.analytics.tracking.android.EasyTracker;
import com.music.psy.graphic.GLBannerGraphicEngine;
import com.music.psy.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerClickInteraction implements Task {

	/**
	 * Used to reach resources, the package manager and analytics, and to start the activities.
	 */
	private Context context= null;
	/**
	 * Stays null until load runs, so execute returns null when load was never called.
	 */
	private String nextState = null;
	
	public BannerClickInteraction(Context context) {
		this.context = context;
	}
	
	@Override
	public void load(JSONObject o) throws JSONException {
		// getString throws JSONException when "next_state" is absent, and that exception
		// propagates to whoever loads the task.
		this.nextState = o.getString("next_state");
	}

	@Override
	public String execute(AbstractLayer layer) {
		EasyTracker tracker = (EasyTracker) SyvavoContext.getService(context, "analytic");
		// When the layer has another engine type, or the banner is in neither handled state,
		// nothing opens, but nextState is still returned.
		if (layer.getGraphicEngine() instanceof GLBannerGraphicEngine) {
			GLBannerGraphicEngine graphicEngine = (GLBannerGraphicEngine)layer.getGraphicEngine();
			if(graphicEngine.getState() == GLBannerGraphicEngine.BANNER_STATE.TWITTER_FEED) {
				EasyTracker.getTracker().sendEvent("LWP_INTERACTION", "Click", "banner Twitter feed", (long) 0);
				Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW);
				// The context may not be an Activity, and starting an activity from a non-Activity
				// context requires FLAG_ACTIVITY_NEW_TASK.
				browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				browserIntent.setData(Uri.parse(context.getResources()
						.getString(R.string.twitter_bands_url)));
				context.startActivity(browserIntent);
			} else if(graphicEngine.getState() == GLBannerGraphicEngine.BANNER_STATE.BANDS_IN_TOWN_FEED) {
				
				// Launches the external app directly when its package is installed, and otherwise
				// falls back to the web page.
				if(isBandsInTownInstalled()) {
					
					EasyTracker.getTracker().sendEvent("LWP_INTERACTION", "Click", "Open BIT app", (long) 0);
					Intent bandsin = new Intent("android.intent.action.ARTISTDETAILS");
					bandsin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					// In unflattenFromString, the leading dot in ".ArtistDetailsActivity" makes
					// the class name relative to the package before the slash.
					bandsin.setComponent(ComponentName.unflattenFromString("com.bandsintown/.ArtistDetailsActivity"));
					bandsin.addCategory("android.intent.category.LAUNCHER");
					// Passes the artist name from resources as an extra for the target activity to
					// read.
					bandsin.putExtra("artist_name", context.getResources().getString(R.string.bandsintown_artist_name));
					context.startActivity(bandsin);
				} else {
					
					EasyTracker.getTracker().sendEvent("LWP_INTERACTION", "Click", "Open BIT website", (long) 0);
					Intent bandsin = new Intent(android.content.Intent.ACTION_VIEW);
					bandsin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					bandsin.setData(Uri.parse(context.getResources()
							.getString(R.string.bandsintown_bands_url)));
					context.startActivity(bandsin);
				}
				
			}
		}
		return nextState;
	}
	
	/**
	 * getApplicationInfo throws NameNotFoundException when the package is absent, so the method
	 * returns true only when the lookup succeeds.
	 */
	private boolean isBandsInTownInstalled() {
		boolean installed = false;
		
		try {
			context.getPackageManager().getApplicationInfo("com.bandsintown", 0);
			installed =true;
		  } catch (PackageManager.NameNotFoundException e) {
		    installed = false;
		  }
		return installed;
	}

}
