package com.syvavo.livewallpaper.utils;

/**
 * A span of a tweet's text (a mention, hash tag or link): its bounds and the text it covers.
 */
public class SpanHelper {

    public int start;
    public int end;
    public String url;

    public SpanHelper(int start, int end, String text) {
        this.start = start;
        this.end = end;
        this.url = text.substring(start, end);
    }
}
