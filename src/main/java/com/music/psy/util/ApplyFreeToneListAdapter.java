/*
 * Adapter that lists the entries of the apply_ringtone string array, each in an inflated row with
 * its text and a drawable icon. The icon is found by using the entry text as the drawable resource
 * name. getItem returns null and getItemId returns 0 for every position, so rows can be told apart
 * only by position.
 */
package com.music.psy.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.music.psy.R;

public class ApplyFreeToneListAdapter extends BaseAdapter {

	String[] names;
	private Context context;

	public ApplyFreeToneListAdapter(Context context) {

		this.context = context;
		// The array is read once here, so the row count stays fixed for the adapter's life.
		names = context.getResources().getStringArray(R.array.apply_ringtone);

	}

	@Override
	public int getCount() {

		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		// A row is inflated only when there is none to recycle; text and icon are set on either.
		if (convertView == null) {

			Log.v("Get View", "Pos : " + position);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent means the root layout parameters from the row XML are
			// not applied.
			vi = inflater.inflate(R.layout.apply_tone_list_item, null);
		}

		ImageView image = (ImageView) vi.findViewById(R.id.icon);
		TextView toneName = (TextView) vi.findViewById(R.id.optionNameTxt);
		toneName.setText(names[position]);
		
		// The entry text becomes the drawable name, so an icon shows only when a drawable has
		// exactly that name; an entry containing spaces, for example, cannot match one.
		Uri iconRsrcUri = Uri.parse("android.resource://com.music.psy/drawable/" + names[position]);
		if (iconRsrcUri != null) {
			image.setImageURI(iconRsrcUri);
		}
		return vi;
	}
}
