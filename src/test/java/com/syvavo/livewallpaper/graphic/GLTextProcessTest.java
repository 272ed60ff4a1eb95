/*
 * Draws text onto a plain blue 480x96 banner through GLTextProcess, then reads the PNG back from
 * the bitmap path and checks it. Text counts as drawn when more than 100 pixels exactly match the
 * text colour or the highlight colour, and the banner must come back at its original size. Each
 * test writes its own file name. The wrap test compares two files pixel for pixel.
 */
package com.syvavo.livewallpaper.graphic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;

import com.syvavo.livewallpaper.utils.FileUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode makes Robolectric draw with real native graphics, so text pixels actually
 * land in the bitmap and can be counted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GLTextProcessTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The banner image saved under the name that the banner reads back, and how many of its pixels have the colour. */
    private int pixelsOf(String filename, int color) throws IOException {
        Bitmap saved = saved(filename);
        assertEquals(480, saved.getWidth());
        assertEquals(96, saved.getHeight());
        int count = 0;
        for (int x = 0; x < saved.getWidth(); x++) {
            for (int y = 0; y < saved.getHeight(); y++) {
                // Only exact ARGB matches are counted, so anti-aliased edge pixels are left out;
                // the threshold of 100 leaves room for that.
                count += saved.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return count;
    }

    private Bitmap saved(String filename) throws IOException {
        try (InputStream in = new FileInputStream(FileUtils.getBitmapPath(context, filename))) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private Bitmap banner() {
        Bitmap banner = Bitmap.createBitmap(480, 96, Bitmap.Config.ARGB_8888);
        // Blue is neither of the text colours used, so every counted pixel was put there by the
        // drawing.
        banner.eraseColor(Color.BLUE);
        return banner;
    }

    @Test
    public void tweetIsDrawnIntoTheBannerFile() throws IOException {
        new GLTextProcess(22, Typeface.DEFAULT, Color.WHITE).saveTweetImage(context, banner(), "psy_oppa",
                "See you at the next show\n#standin", "twitter.png", Color.YELLOW);

        assertTrue(pixelsOf("twitter.png", Color.WHITE) > 100);
        assertTrue(pixelsOf("twitter.png", Color.YELLOW) > 100);
    }

    @Test
    public void nextShowIsDrawnIntoTheBannerFile() throws IOException {
        new GLTextProcess(22, Typeface.DEFAULT, Color.WHITE).saveNextShowImage(context, banner(),
                "Sun 14 Mar 2027 - Seoul - Example Stadium", "bit.png", Color.YELLOW);

        assertTrue(pixelsOf("bit.png", Color.YELLOW) > 100);
        assertTrue(pixelsOf("bit.png", Color.WHITE) > 100);
    }

    @Test
    public void aLongTweetWrapsAsWideAfterAShortOne() throws IOException {
        String tweet = "Gangnam style all night long with everyone who came to the show in Seoul, see you again soon";
        GLTextProcess drawer = new GLTextProcess(22, Typeface.DEFAULT, Color.WHITE);
        drawer.saveTweetImage(context, banner(), "psy_oppa", "Hi", "short.png", Color.YELLOW);
        drawer.saveTweetImage(context, banner(), "psy_oppa", tweet, "second.png", Color.YELLOW);
        // A fresh drawer given only the long text is the reference. If the earlier short text had
        // narrowed the wrap width kept by the first drawer, second.png would differ from
        // first.png.
        new GLTextProcess(22, Typeface.DEFAULT, Color.WHITE).saveTweetImage(context, banner(), "psy_oppa", tweet,
                "first.png", Color.YELLOW);

        assertTrue(saved("first.png").sameAs(saved("second.png")));
    }

    @Test
    public void showWithoutCityAndVenueStillGivesABannerFile() throws IOException {
        new GLTextProcess(22, Typeface.DEFAULT, Color.WHITE).saveNextShowImage(context, banner(),
                "Sun 14 Mar 2027", "show.png", Color.YELLOW);

        assertTrue(pixelsOf("show.png", Color.YELLOW) > 100);
    }
}
