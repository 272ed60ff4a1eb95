/*
 * Counts prompts in the "apprater" preferences and shows a rating dialog on every second count.
 * The dialog is built in code with three buttons, and each one logs an analytics event. "Rate"
 * opens the market URL and "no thanks" sets "dont_show_again", which makes later
 * incrementClickAndPrompt calls return at once. "Remind later", or cancelling the dialog, only
 * dismisses it. The dialog last built is kept in a static field for getDialog.
 */
package com.music.psy.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvavo.livewallpaper.service.SyvavoContext;
import com.google.analytics.tracking.android.EasyTracker;
import com.music.psy.R;

public class AppRater {
	
	/**
	 * Replaced on each showRateDialog call. The button listeners read this field when clicked, so
	 * they dismiss whichever dialog was built most recently.
	 */
	static Dialog dialog;
	

	public static Dialog getDialog() {
		return dialog;
	}

	/**
	 * Trace from a stored count of 0: the first call stores 1 and shows nothing, and the second
	 * call stores 2, shows the dialog and resets the count to 0.
	 */
	public static void incrementClickAndPrompt(final Activity activity, String screenName) {
		SharedPreferences prefs = activity.getSharedPreferences(
				"apprater", 0);
		if (prefs.getBoolean("dont_show_again", false)) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();

		long nCount = prefs.getLong("click_count", 0);
		nCount++;
		// The count is committed at once, so it survives even if no dialog follows.
		editor.putLong("click_count", nCount).commit();

		if (nCount % 2 == 0) {
			
			showRateDialog(activity, editor,"ratings_auto_initiated_from_"+screenName);
			// Dialog.show does not block, so the count is reset as soon as the dialog appears,
			// whatever the user later picks.
			editor.putLong("click_count", 0).commit();
		
		}
	}

	/**
	 * The no-thanks button skips saving the flag when the editor is null, but the rate button uses
	 * the editor without that check.
	 */
	public static void showRateDialog(final Context context,
			final SharedPreferences.Editor editor, String screenName) {
	
		// Add layout
		final Context contextThemeWrapper = new ContextThemeWrapper(context,
				R.style.MyTheme);
		dialog = new Dialog(contextThemeWrapper);
		dialog.setTitle(context.getResources().getString(R.string.about_message));

		LinearLayout ll = new LinearLayout(contextThemeWrapper);
		ll.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(5, 5, 5, 5);

		// TextView message
		TextView tv = new TextView(contextThemeWrapper);
		tv.setText(context.getResources().getString(R.string.dialog_rate_message));
		tv.setGravity(Gravity.CENTER);
		tv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		tv.setPadding(0, 0, 0, 10);
		ll.addView(tv);
		// Cancelling with back leaves "dont_show_again" unset, so the prompt returns after two
		// more counts, just as with "remind later".
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				dialog.dismiss();
				
			}
		});
		Button rateBtn = new Button(contextThemeWrapper);
		rateBtn.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		rateBtn.setText(context.getResources().getString(R.string.rate_message_text1));
		rateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EasyTracker tracker = (EasyTracker) SyvavoContext.getService(
						context, "analytic");

				EasyTracker.getTracker().sendEvent("APP_INTERACTION", 
						"Rate","rate", (long) 0);
				context.startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse(context.getResources()
								.getString(R.string.googleplay_market_url))));
				// Once this flag is committed, incrementClickAndPrompt stops both counting and
				// prompting.
				editor.putBoolean("dont_show_again",true);
				editor.commit();
				dialog.dismiss();
			}
		});
		ll.addView(rateBtn);
		Button remindBtn = new Button(contextThemeWrapper);
		remindBtn.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		remindBtn.setText(context.getResources().getString(R.string.rate_remind_later));
		remindBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				EasyTracker tracker = (EasyTracker) SyvavoContext.getService(
						context, "analytic");

				EasyTracker.getTracker().sendEvent("APP_INTERACTION", 
						"Rate","remind later", (long) 0);

				dialog.dismiss();
			}
		});
		ll.addView(remindBtn);

		Button noBtn = new Button(contextThemeWrapper);
		noBtn.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		noBtn.setText(context.getResources().getString(R.string.rate_no_thanks));
		noBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				EasyTracker tracker = (EasyTracker) SyvavoContext.getService(context,
						"analytic");
				EasyTracker.getTracker().sendEvent("APP_INTERACTION", "Rate",
						"no thanks", (long) 0);
				if (editor != null) {
					editor.putBoolean("dont_show_again", true);
					editor.commit();
				}

				dialog.dismiss();
			}
		});
		ll.addView(noBtn);

		dialog.setContentView(ll);
		dialog.show();
	}
	
	
}
