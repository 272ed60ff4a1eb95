/*
 * Dialog that plays a preview of a raw tone resource and lets the user apply it as ringtone,
 * notification or both through SoundManagement. previewTone must run before any apply option is
 * picked, since it sets toneResId and toneName. Every option ends in dismiss, which stops and
 * releases the preview player.
 */
package com.music.psy.util;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvavo.livewallpaper.service.SyvavoContext;
import com.syvavo.livewallpaper.utils.SoundManagement;
import com.google.analytics.tracking.android.EasyTracker;
import com.music.psy.R;

public class ApplyFreeToneDialog extends Dialog implements View.OnClickListener {

	Button dismissButton;
	TextView header;
	LinearLayout applyLayout;
	MediaPlayer previewPlayer;
	String toneName;
	int toneResId;
	/**
	 * Base URI for raw resources; previewTone appends the tone's resource name to it.
	 */
	Uri rawBaseUri = Uri.parse("android.resource://com.music.psy/raw/");
	
	public ApplyFreeToneDialog(Context context) {
		
		super(context,R.style.ApplyFreeToneTheme);
		setContentView(R.layout.apply_tone);
		
		dismissButton = (Button)findViewById(R.id.freeToneDismiss);
		dismissButton.setOnClickListener(this);
		
		header = (TextView)findViewById(R.id.applyToneHeader);
		
		// The same field is reused for each layout: each one is registered as a click target and
		// then replaced, so only the ringtone layout stays in the field.
		applyLayout = (LinearLayout)findViewById(R.id.applyLayoutAll);
		applyLayout.setOnClickListener(this);
		
		applyLayout = (LinearLayout)findViewById(R.id.applyLayoutNotification);
		applyLayout.setOnClickListener(this);
		
		applyLayout = (LinearLayout)findViewById(R.id.applyLayoutRingtone);
		applyLayout.setOnClickListener(this);
		
	}
	
	public void previewTone(String name){
		
		header.setText("Apply "+name+" as...");
		
		// Turns a display name into a resource name; for example "Free Tone 1" becomes
		// "free_tone_1".
		toneName = name.toLowerCase().replace(" ", "_");
		// getIdentifier returns 0 when no raw resource has that name, and that 0 is what the apply
		// options then pass on.
		toneResId = getContext().getResources().getIdentifier(toneName, "raw", getContext().getPackageName());
		
		previewPlayer = MediaPlayer.create(getContext(), Uri.withAppendedPath(rawBaseUri, toneName));
		previewPlayer.start();
}

	@Override
	public void dismiss() {

		// The player is released on every dismiss path, including the apply options, and is set to
		// null so a second dismiss skips it.
		super.dismiss();
		// The player is stopped while it is still playing, and released.
		if(previewPlayer != null){
			if(previewPlayer.isPlaying()){
				previewPlayer.stop();
			}
			previewPlayer.release();
			previewPlayer = null;
			}
	}

	@Override
	public void onClick(View v) {
		
		EasyTracker tracker = (EasyTracker) SyvavoContext.getService(getContext(), "analytic");
		
		switch(v.getId()){
		
		// "All" applies the tone as both ringtone and notification and logs a single event for the
		// two.
		case R.id.applyLayoutAll:
			SoundManagement.setAsRingtone(getContext(), toneResId);
			SoundManagement.setAsNotification(getContext(), toneResId);
			EasyTracker.getTracker().sendEvent("STORE_INTERACTION", 
					"Apply Tone","all "+toneName, (long) 0);
			dismiss();
			break;
		case R.id.applyLayoutNotification:
			SoundManagement.setAsNotification(getContext(), toneResId);
			EasyTracker.getTracker().sendEvent("STORE_INTERACTION", 
					"Apply Tone","notification "+toneName, (long) 0);
			dismiss();
			break;
		case R.id.applyLayoutRingtone:
			SoundManagement.setAsRingtone(getContext(), toneResId);
			EasyTracker.getTracker().sendEvent("STORE_INTERACTION", 
					"Apply Tone","ringtone "+toneName, (long) 0);
			dismiss();
			break;
		case R.id.freeToneDismiss:
			dismiss();
			break;
		}
		
	}

}
