/*
 * Preference row with the freetone layout, showing the title and summary attributes taken from its
 * XML declaration. Its button opens an ApplyFreeToneDialog that previews the tone named by the
 * summary and then shows the dialog.
 */
package com.music.psy.util;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.music.psy.R;

public class FreeTonePreference extends Preference {

    TextView headerView;
    TextView summaryView;
    Button toneButton;
	String title;
	String summary;
	
	/**
	 * This constructor sets no layout, and title and summary stay null.
	 */
	public FreeTonePreference(Context context){
    	super(context);
    }

	public FreeTonePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.freetone);
		
		// These are read as raw attribute strings from the android namespace and are not resolved
		// through resources.
		title = attrs.getAttributeValue("http://schemas.android.com/apk/res/android","title");
        summary = attrs.getAttributeValue("http://schemas.android.com/apk/res/android","summary");
   
	}

	@Override
	 protected void onBindView(View view) {
	  super.onBindView(view);
	  summaryView = (TextView) view.findViewById(R.id.freeTonetxt);
	  summaryView.setText(summary);
	  headerView = (TextView) view.findViewById(R.id.freeToneHeader);
	  headerView.setText(title);
	  toneButton = (Button) view.findViewById(R.id.freeToneBtn);
	  toneButton.setOnClickListener((new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			ApplyFreeToneDialog applyDialog = new ApplyFreeToneDialog(getContext());
			// The summary doubles as the tone name, which previewTone turns into a raw resource
			// name.
			applyDialog.previewTone(summary);
			applyDialog.show();
		}
	}));
	  
	 }
}
