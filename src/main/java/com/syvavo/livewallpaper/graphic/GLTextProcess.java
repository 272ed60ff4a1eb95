/*
 * Draws text onto a copy of a source bitmap and stores the result as a PNG under the "bitmap/"
 * storage folder. saveTweetImage wraps a linkified "@name: text" line to the bitmap width and
 * centers the block. saveNextShowImage splits a "date - city - venue" string through parseShowInfo
 * and draws a header, a date line and a "See more dates here" line, each centered horizontally and
 * the whole group centered vertically. fitTextSize shrinks a paint's size until the text fits the
 * width, and the fitted size stays on that paint, so later spacing measurements depend on calling
 * it first. The parsed show fields and the paints are instance state that persists across calls.
 */
package com.syvavo.livewallpaper.graphic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.syvavo.livewallpaper.utils.FileUtils;
import com.syvavo.livewallpaper.utils.TwitterUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class GLTextProcess
{
	private String text = null;
	/**
	 * Subtracted from the bitmap width to give the wrap width of the tweet layout.
	 */
	private float textOffsetX = 20;
	private int textSize;
	/**
	 * Empty until parseShowInfo receives at least three parts, and kept between calls after that.
	 */
	private String showDate = "", showCity = "", showVenue = "";
	private Typeface typeface;
	private int textColor;
	
	/**
	 * The header is drawn with fake bold and the link with an underline. All four paints are
	 * reused across calls, so their sizes and colors carry over.
	 */
	private Paint headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
	private Paint datePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint promoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint linkPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.UNDERLINE_TEXT_FLAG); //used for promo & nextshow
	
	/**
	 * Defaults: size 20, the default typeface, black text.
	 */
	public GLTextProcess() {
		this.textSize = 20;
		this.typeface = Typeface.DEFAULT;
		this.textColor = Color.BLACK;
	}
	
	public GLTextProcess(int textSize, Typeface typeface, int textColor) {
		this.textSize = textSize;
		this.typeface = typeface;
		this.textColor = textColor;
	}
	
	/**
	 * The textColor argument only goes to linkify, while the main paint uses the instance's
	 * textColor.
	 */
	public void saveTweetImage(Context context, Bitmap source, String screenName, String text, String filename, int textColor)
	{
		try
		{
			/*
			 * Set tweet text
			 */
			String tweetText = "@" + screenName + ": " + text.replaceAll("\\r\\n|\\r|\\n", " ");

			/*
			 * Prepare render canvas
			 */			
			Bitmap targetBitmap = source.copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(targetBitmap);
			
			/*
			 * Render text
			 */
			Spannable styledText = TwitterUtils.linkify(tweetText, new ArrayList(), textColor);

			TextPaint paint = new TextPaint();
			paint.setTextSize(textSize);
			paint.setAntiAlias(true);
			paint.setColor(this.textColor);
			paint.setTypeface(this.typeface);
			
			// Wraps at the bitmap width less textOffsetX (20).
			StaticLayout staticLayout = new StaticLayout(styledText, paint, (int) (source.getWidth() - textOffsetX), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0, false);
			/*
			 * Set textOffset depending on line length.
			 */
			float longestLineWidth = 0;
			// The widest line sets the horizontal offset; with a 480 bitmap and a 300 longest line
			// the block starts at x 90.
			for (int i = 0; i < staticLayout.getLineCount(); i++)
			{
				if (longestLineWidth < staticLayout.getLineWidth(i))
				{
					longestLineWidth = staticLayout.getLineWidth(i);
				}
			}
			
			float centerOffsetX = (targetBitmap.getWidth() - longestLineWidth) / 2;

			// The division is done on ints before boxing; a 200 high bitmap with a 260 high layout
			// gives -30, which is clamped to 0, so the text starts at the top and runs past the
			// bottom.
			Float y = new Float((targetBitmap.getHeight() - staticLayout.getHeight()) / 2);
			if (Math.signum(y) < 0)
				y = new Float(0);

			/*
			 * Clear the bg canvas..
			 */
			Paint myPaint = new Paint();
			myPaint.setStyle(android.graphics.Paint.Style.FILL);
			myPaint.setColor(Color.TRANSPARENT);
			canvas.drawPaint(myPaint);	

			canvas.translate(centerOffsetX, y);
			staticLayout.draw(canvas);
			
			/*
			 * Save tweet image
			 */
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 0 has no effect.
			targetBitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
			byte[] bytes = out.toByteArray();
			FileUtils.copyStreamToStorage(context, new ByteArrayInputStream(bytes), filename, "bitmap/");		
		}
		catch (Error e)
		{
			e.printStackTrace();
		}
	}
	
	public void saveNextShowImage(Context context, Bitmap source,String gigInfo, String filename, int color) {
		try
		{
			/*
			 * Prepare render canvas
			 */			
			Bitmap targetBitmap = source.copy(Bitmap.Config.ARGB_8888, true);
			
			
			Canvas canvas = new Canvas(targetBitmap);
			
			RectF bounds = new RectF();
			 
			//gig text
			parseShowInfo(gigInfo);
			//set the texts		
			String head = "NEXT SHOW " + showVenue.toUpperCase();
			
			// The value returned is the fitted text width, not a size, and it is used to center
			// the header; with width 480 and text 400 wide, headLeft is 40.
			float headFontsize = fitTextSize(head, headerPaint, targetBitmap.getWidth(), 30f, 1);		
			float headLeft = targetBitmap.getWidth()/2f - headFontsize/2;
			// Seventy percent of the header's font spacing serves as the first baseline.
			float headHeight = headerPaint.getFontSpacing()*0.7f;
			
			String date_city_venue = String.format("%s - %s", showDate, showCity);
			float date_city_venueFontsize = fitTextSize(date_city_venue, datePaint, targetBitmap.getWidth(), 30f, 2);			
			float date_city_venueLeft = targetBitmap.getWidth()/2f - date_city_venueFontsize/2;
			float date_city_venueHeight = datePaint.getFontSpacing();
			
			promoPaint.setTextSize(textSize);
			linkPaint.setTextSize(textSize);
			
			float choiceLeftFontsize = promoPaint.measureText("See more dates ");
			choiceLeftFontsize += linkPaint.measureText("here");
			float choiceLeft = targetBitmap.getWidth()/2f - choiceLeftFontsize/2;
			float choiceLeftHeight = promoPaint.getFontSpacing();
			
			//offset the height
			date_city_venueHeight = date_city_venueHeight  + headHeight - 7;
			choiceLeftHeight = choiceLeftHeight + date_city_venueHeight;

			// bounds is an empty RectF, so only the vertical shift applies, which centers the span
			// down to the last baseline on the bitmap height.
			canvas.translate(bounds.left, (targetBitmap.getHeight()/2f) - (choiceLeftHeight/2));
			
			//style the text
			headerPaint.setColor(color);		
			// Header text is drawn in two runs, and the venue starts where the measured "NEXT SHOW
			// " ends.
			canvas.drawText("NEXT SHOW ", headLeft, headHeight, headerPaint);
			
			headerPaint.setColor(color);		
			float headFontsize2 = headerPaint.measureText("NEXT SHOW ");
			canvas.drawText(showVenue.toUpperCase(), headFontsize2+headLeft, headHeight, headerPaint);
			
			datePaint.setColor(this.textColor);
			canvas.drawText(date_city_venue, date_city_venueLeft, date_city_venueHeight, datePaint);
			
			promoPaint.setColor(this.textColor);
			canvas.drawText("See more dates ", choiceLeft, choiceLeftHeight, promoPaint);
			
			linkPaint.setColor(this.textColor);
			// "here" is right-aligned to the end of the combined width, which places it directly
			// after "See more dates ".
			canvas.drawText("here", choiceLeft + choiceLeftFontsize - linkPaint.measureText("here"), choiceLeftHeight, linkPaint);

			
			/*
			 * Save next show image
			 */
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			targetBitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
			byte[] bytes = out.toByteArray();
			FileUtils.copyStreamToStorage(context, new ByteArrayInputStream(bytes), filename, "bitmap/");	
		}
		catch (Error e)
		{
			e.printStackTrace();
		}
	}

	// Shrinks the text size from maxSize until the text fits the width; returns the resulting text width.
	private float fitTextSize(String text, Paint view, int width, float maxSize, int max) {
		float textWidth = 0; 
		Paint paint = view;
		float fontsize = maxSize;
		do
		{
			paint.setTextSize(fontsize);
			textWidth = paint.measureText(text);
			fontsize--;
		}
		while (textWidth > width);
		
		return textWidth;
	}
	
	/**
	 * Splits on " - " and uses the first three parts trimmed, ignoring any after them; with fewer
	 * parts the earlier values remain, for example "A - B" changes nothing.
	 */
	public void parseShowInfo(String info) {
		String [] infos = info.split(" - ");
		
		if(infos != null) {
			if(infos.length >= 3)
			{
				this.showDate = infos[0].trim();
				this.showCity = infos[1].trim();
				this.showVenue = infos[2].trim();
			}
		}
	}
}
