/*
 * Turns a JSON texture entry into a name, a list of bitmap file names and optional vertex and
 * fragment shader lists. When an "increment" key is present, expandSequence rebuilds the bitmap
 * list. It reads the zero-padded frame numbers just before a four-character extension in the first
 * and last names, then generates every name between them, stepping by the increment. Missing
 * shader arrays leave empty lists, while a missing "name" or "bitmaps" key makes the constructor
 * throw JSONException.
 */
package com.syvavo.livewallpaper.configuration;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationTexture {
	private String name;
	private ArrayList vshader;
	private ArrayList fshader;
	private ArrayList bitmaps;
	private int increment;

	public ConfigurationTexture( Context context, JSONObject object) throws JSONException {
		setName(object.getString("name"));

		bitmaps = new ArrayList();

		final JSONArray bitmapArray = object.getJSONArray("bitmaps");
		for (int i = 0; i < bitmapArray.length(); ++i) {
			bitmaps.add(bitmapArray.getString(i));
		}
		
		// -1 is the default when the key is absent, and it marks a plain list that is kept as
		// given.
		setIncrement(object.optInt("increment", -1));
		if (increment != -1) { // using progressive animations
			ArrayList expanded = expandSequence(bitmaps, increment);
			// expandSequence gives null when any step throws and an empty list when the first
			// frame number is larger than the last; the original list is kept in both cases.
			if (expanded != null) {
				if(expanded.size() > 0)
					bitmaps = expanded;
			}
		}

		vshader = new ArrayList();
		final JSONArray vshaderArray = object.optJSONArray("vshader");
		if (vshaderArray != null)
		for (int i = 0; i < vshaderArray.length(); ++i) {
			vshader.add(vshaderArray.getString(i));
		}

		fshader = new ArrayList();
		final JSONArray fshaderArray = object.optJSONArray("fshader");
		if (fshaderArray != null)
		for (int i = 0; i < fshaderArray.length(); ++i) {
			fshader.add(fshaderArray.getString(i));
		}

	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	public ArrayList getBitmaps() {
		return bitmaps;
	}

	public int getIncrement() {
		return increment;
	}

	public void setIncrement(int increment) {
		this.increment = increment;
	}
	
	
	
    private int countDigitsBeforeExtension (String s) {
        int count = 0;
        // Counting starts at the character just before a four-character extension and moves back
        // over digits; index 0 is never examined. For "frame0012.jpg" (length 13) it starts at
        // index 8 and counts 4 digits before stopping at 'e'.
        int p = s.length() - 4 /* '.jpg' */ - 1;
        while (p > 0 && Character.isDigit(s.charAt(p))) {
                ++count;
                --p;
        }
        return count;
    }

    /**
     * The trailing digits are read as a number, so "frame0012.jpg" gives 12; a name with no digits
     * there gives 0.
     */
    private int parseFrameNumber (String s) {
        int frame=0;
        int digits = countDigitsBeforeExtension(s);
        if (digits > 0)
                frame = Integer.valueOf(s.substring(s.length() - digits - 4, s.length() - 4));
        return frame;
    }

    /**
     * Only the first and last names are read, and the names in between are ignored. With
     * ["frame0001.jpg", "frame0010.jpg"] and increment 3, the pattern is "frame%04d.jpg" and the
     * result is frame0001.jpg, frame0004.jpg, frame0007.jpg and frame0010.jpg.
     */
    public ArrayList expandSequence (ArrayList sequence, int increment) {
        ArrayList bitmaps = new ArrayList();
        try {
                int numberOfDigits = countDigitsBeforeExtension((String) sequence.get(0));
                String prefix = ((String) sequence.get(0)).substring(0, ((String) sequence.get(0)).length() - (numberOfDigits + 4));
                String postfix = ((String) sequence.get(0)).substring(((String) sequence.get(0)).length() - 4, ((String) sequence.get(0)).length());
                int startFrame = parseFrameNumber((String) sequence.get(0));
                int endFrame = parseFrameNumber((String) sequence.get(sequence.size()-1));

                String fileNamePattern = prefix + "%0" + String.valueOf(numberOfDigits) + "d" + postfix;

                for (int f = startFrame; f <= endFrame; f = f + increment) {
                	bitmaps.add(String.format(fileNamePattern, f));
                }
        } catch (Throwable e) {
                // An empty sequence fails at get(0) and ends up here; the constructor treats null
                // as a signal to keep the original list.
                bitmaps = null;
        }

        return bitmaps;
    }

	/**
	 * @return the vshader
	 */
	public ArrayList getVshader() {
		return vshader;
	}
	
	/**
	 * @return the fshader
	 */
	public ArrayList getFshader() {
		return fshader;
	}

}
