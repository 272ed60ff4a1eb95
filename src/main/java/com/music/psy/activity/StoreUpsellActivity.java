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
 * This activity shows a simple upsell layout; clicking it opens the tutorial.
 */
public class StoreUpsellActivity extends Activity {
    
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(!shouldShowUpsell()){
			finish();
			return;
		}
		
		EasyTracker tracker = (EasyTracker) SyvavoContext.getService(
				this, "analytic");
		EasyTracker.getTracker().sendView("Tutorial page 1");

		//Sets a layout to the upsell dialog depending on what the orientation is.
		LinearLayout layout = null;
        // Only portrait and landscape select a layout. Both layouts need a LinearLayout with id
        // store_upsell_layout_root for the click listener below.
        int orientation = getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_PORTRAIT){
        	setContentView(R.layout.store_upsell_layout);
	        layout = (LinearLayout) findViewById(R.id.store_upsell_layout_root);
        }else if(orientation == Configuration.ORIENTATION_LANDSCAPE){
        	setContentView(R.layout.store_upsell_landscape_layout);
	        layout = (LinearLayout) findViewById(R.id.store_upsell_layout_root);
        }
		
        
		// Written on every creation, so shouldShowUpsell returns false from the next launch on.
		markUpsellShown();
	    
      //When you click the dialog it opens the tutorial activity.
	    layout.setOnClickListener(new View.OnClickListener() {
	    	 
            @Override
            public void onClick(View v)
            {
                Intent myIntent = new Intent(StoreUpsellActivity.this, TutorialActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(myIntent);
                // Finishes so that pressing back in the tutorial does not return to the upsell.
                finish();
            }
        });
    }

    /**
     * Called instead of recreation only when the activity is declared to handle orientation
     * changes. setContentView replaces the views, so the click listener has to be attached again
     * to the new root.
     */
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        LinearLayout layout = null;
        
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.store_upsell_landscape_layout);
            layout = (LinearLayout) findViewById(R.id.store_upsell_layout_root);
        }else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
	        setContentView(R.layout.store_upsell_layout);
	        layout = (LinearLayout) findViewById(R.id.store_upsell_layout_root);
        }

        //When you click the dialog it opens the tutorial activity.
	    layout.setOnClickListener(new View.OnClickListener() {
	    	 
            @Override
            public void onClick(View v)
            {
                Intent myIntent = new Intent(StoreUpsellActivity.this, TutorialActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(myIntent);
                finish();
            }
        });
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    }
 
    /**
     * Checks is the upsell is first time displayed
     * 
     * @return is first time or not
     */
    private boolean shouldShowUpsell(){
    	// The key's presence is enough; markUpsellShown stores true, but the value is never read.
    	SharedPreferences prefs = getSharedPreferences("psy_settings", MODE_PRIVATE);
    	return !prefs.contains("firstTimeUpsell");
    }
    
    /**
     * Saves the the upsell dialog has been displayed.
     */
    private void markUpsellShown(){
		SharedPreferences prefs = getSharedPreferences("psy_settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("firstTimeUpsell", true);
		editor.commit();
    }

}
