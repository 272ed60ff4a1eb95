/*
 * Reads one animation entry: a name, a list of bitmap names, an optional increment and optional
 * vertex and fragment shader lines. When an increment is given, the bitmap list is treated as a
 * numbered range and rebuilt. The first and last names give the start and end numbers, and the
 * first name also gives the prefix and zero-padded width. If rebuilding fails or yields nothing,
 * the list is kept exactly as written.
 */
package com.syvavo.livewallpaper.configuration;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationAnimation {
	
	private String name;
	private ArrayList bitmaps;
	private ArrayList vertexShaders;
	private ArrayList fragmentShaders;
	private int increment;
	
	public ConfigurationAnimation(Context context, JSONObject jsonObject) throws JSONException {
		setName(jsonObject.getString("name"));

		this.bitmaps = new ArrayList();
		// bitmaps is required; a missing key throws JSONException.
		JSONArray bitmapsArray = jsonObject.getJSONArray("bitmaps");
		for (int index = 0; index < bitmapsArray.length(); index++) {
			this.bitmaps.add(bitmapsArray.getString(index));
		}
		setIncrement(jsonObject.optInt("increment",-1));
		
		// -1 means no increment was given. Example: ["frame001", "frame010"] with increment 3
		// becomes frame001, frame004, frame007, frame010. Only the first and last names matter;
		// entries between them are dropped.
		if (this.increment != -1) {
			ArrayList expanded = expandBitmapSequence(this.bitmaps, this.increment);
			// A null result (an exception during expansion, such as an empty list) or an empty
			// result (start number above end number) leaves the original list in place.
			if (expanded != null && expanded.size() > 0)
				this.bitmaps = expanded;
		}

		
		this.vertexShaders = new ArrayList();
		// Shader arrays hold source lines and become empty lists when absent.
		JSONArray vertexLineArray = jsonObject.optJSONArray("vshader");
		if (vertexLineArray != null) {
			for (int index = 0; index < vertexLineArray.length(); index++) {
				this.vertexShaders.add(vertexLineArray.getString(index));
			}
		}

		this.fragmentShaders = new ArrayList();
		JSONArray fragmentLineArray = jsonObject.optJSONArray("fshader");
		if (fragmentLineArray != null) {
			for (int index = 0; index < fragmentLineArray.length(); index++) {
				this.fragmentShaders.add(fragmentLineArray.getString(index));
			}
		}		
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setIncrement(int increment) {
		this.increment = increment;
	}
	
	/**
	 * Walks back from the last character and stops at the first non-digit. For example, "frame012"
	 * gives 3.
	 */
	private int getTrailingDigitCount(String source){
		int digit = 0;
		for (int col=source.length()-1; col>0; --col){
			if (Character.isDigit(source.charAt(col)))
				++digit;
			else
				break;
		}
		return digit;
	}
	
	private int getTrailingNumber(String source) {
		int  nmbr=0;
		//scan from right side and count of how many digits

		int digit=getTrailingDigitCount(source);

		//convert the trailing digits to a number
		if (digit>0)
		{
			// Integer.valueOf drops leading zeros, so "012" gives 12. The zero-padded width is
			// restored later from the digit count.
			nmbr=Integer.valueOf(source.substring(source.length()-digit, source.length()));
		}
		return nmbr;
	}


	
	// rebuilds the names from the first to the last trailing number, stepping by increment; null on failure
	private ArrayList expandBitmapSequence(ArrayList bitmaps, int increment) {
		ArrayList resultArray = new ArrayList(); 
		try {
			// The digit count of the first name fixes the padding width for every generated name.
			int digits = getTrailingDigitCount((String)bitmaps.get(0));
			String baseName = ((String)bitmaps.get(0)).substring(0, ((String)bitmaps.get(0)).length()-digits);
			int startNumber = getTrailingNumber((String)bitmaps.get(0));
			// The end number comes from the last entry, even when its prefix differs from the
			// first entry's.
			int endNumber = getTrailingNumber((String)bitmaps.get(bitmaps.size()-1));
			String patternString = new StringBuilder(baseName).append("%0").append(digits).append("d").toString();
			// Steps from start to end inclusive. Any exception inside the try, including a bad
			// format, is caught and turned into null.
			for (int num = startNumber; num <= endNumber;num+=increment) {
				resultArray.add(String.format(patternString, num));
			}
			return resultArray;
		} catch(Throwable err) {
			
		}
		return null;
	}
}
