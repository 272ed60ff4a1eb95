/*
 * Preference dialog whose 0 to 100 seek bar sets the music stream volume as a percentage of its
 * maximum. The first drag starts a looping preview track, and later drags change the volume live.
 * Closing the dialog stops the preview, and confirming saves the bar position as "AudioVolume" in
 * "psy_settings".
 */
package com.music.psy.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import com.music.psy.R;

public class VolumeControlDialog extends DialogPreference {

	SeekBar volumeBar;
	float maxVolume;
	int currentVolume;
	AudioManager audioManager;
	MediaPlayer previewPlayer;
	
	/**
	 * Only the two-argument constructor sets up the layout, buttons and audio fields.
	 */
	public VolumeControlDialog(Context context, AttributeSet attrs, int defStyle) {
		
		super(context, attrs, defStyle);
		
	}

	public VolumeControlDialog(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
		// Not persistent, so the framework stores nothing itself, and onDialogClosed writes the
		// value by hand.
		setPersistent(false);
        setDialogLayoutResource(R.layout.volume_picker);
        // A null negative button text leaves only the positive button.
        setNegativeButtonText(null);
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Kept as a float so the percentage divisions below are not truncated.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Read once at construction, so the bar's starting point is the volume at that moment, not
        // when the dialog opens.
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); //save the original volume
	}
	
	@Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        volumeBar = (SeekBar) view.findViewById(R.id.volumePickerBar);
        // For example, a volume of 7 with a maximum of 15 gives 700 / 15 = 46.67, which rounds to
        // 47.
        volumeBar.setProgress(Math.round(currentVolume * 100 / maxVolume));//set the seekbar to the original volume, in percent
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
					
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Changes made by setProgress in code arrive with fromUser false, so they neither
				// change the volume nor start the preview.
				if(fromUser){
				
					if(previewPlayer == null){
						// Created only on the first drag of each opening, then looped so the new
						// volume can be heard.
						previewPlayer = MediaPlayer.create(getContext(), Uri.parse("android.resource://com.music.psy/raw/intro4"));
						previewPlayer.setLooping(true);
						previewPlayer.start();
						}
					float result = (float)progress/100;
					// Progress 47 with a maximum of 15 gives 0.47 × 15 = 7.05, which is cut to 7.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(maxVolume*result),-1);
					Log.v("Volume control seekbar changed","Result = "+(result*maxVolume)/(maxVolume));
				}
			}
		});
        // A saved value, read from the preference manager's shared preferences, replaces the
        // position worked out from the live volume.
        if(getSharedPreferences().contains("AudioVolume")){
			this.volumeBar.setProgress((int)getSharedPreferences().getFloat("AudioVolume", 50));
		}
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		
		super.onDialogClosed(positiveResult);
		// Setting the player to null after release means the next opening creates a new one.
		if(previewPlayer != null && previewPlayer.isPlaying()){
			previewPlayer.stop();
			previewPlayer.release();
			previewPlayer = null;
		}
		
		if(positiveResult){
			SharedPreferences settings = getContext().getSharedPreferences("psy_settings",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// The bar's percentage is stored, not the stream volume itself.
			editor.putFloat("AudioVolume",this.volumeBar.getProgress());
			editor.commit();
			Log.v("Volume control dialog", "Result "+this.volumeBar.getProgress());
		}
	}
	
	@Override
	protected void showDialog(Bundle state) {

		super.showDialog(state);
		
		
		
	}
}
