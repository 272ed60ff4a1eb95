/*
 * Turns a tweet-like string into a Spannable. The text is first unescaped by unescapeHtml, then
 * @mentions and #hashtags are found with the regex constants and given a color.
 * Whitespace-separated tokens that java.net.URL accepts are appended to the caller's links list
 * and get both a URLSpan and that color. Mentions pass through isInsideWord and are dropped when
 * glued to a preceding word character, while hashtags are added without that check. All offsets
 * refer to the unescaped text.
 */
package com.syvavo.livewallpaper.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Twitter utils.
 */
public class TwitterUtils {

    public static final Pattern MENTION_PATTERN = Pattern
            .compile("@([A-Za-z0-9_]+)");
    /**
     * Needs at least one letter after optional leading digits, so "#2024" is not matched while
     * "#3d" is.
     */
    public static final Pattern HASHTAG_PATTERN = Pattern
            .compile("#([0-9]*[A-Za-z]+[A-Za-z0-9]*)");
    public static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s");
    /**
     * One character that is whitespace or not a word character, such as a space, comma or dot.
     */
    public static final Pattern NON_WORD_PATTERN = Pattern.compile("[\\s\\W]");
	public static final Pattern DOT_PATTERN = Pattern.compile("\\.");

    private static boolean isInsideWord(String text, SpanHelper helper) {
        if (helper.start - 1 >= 0) {
            String prevChar = text.substring(helper.start - 1, helper.start);
            boolean prevValid = NON_WORD_PATTERN.matcher(prevChar).matches();
            // This guard also keeps the substring below from reading past the end when the match
            // closes the text.
            if (helper.end + 1 >= text.length()) {
                return !prevValid;
            }
            String nextChar = text.substring(helper.end, helper.end + 1);
            Matcher nextM = NON_WORD_PATTERN.matcher(nextChar);
			Matcher dotM = DOT_PATTERN.matcher(nextChar);
            boolean nextValid = nextM.matches();
			return (!prevValid || (!nextValid && dotM.matches()));
        }
        return false;
    }

    /**
     * Besides returning the styled text, this appends each detected URL to links, and it styles
     * entries already present in links too.
     */
    public static Spannable linkify(String text, List<SpanHelper> links,
            int color) {

        text = TwitterUtils.unescapeHtml(text);
        Spannable s = new SpannableString(text);

        /** Add Mentions **/
        Matcher mentionMatcher = MENTION_PATTERN.matcher(text);
        List<SpanHelper> tags = new ArrayList<SpanHelper>();
        while (mentionMatcher.find()) {
            SpanHelper helper = new SpanHelper(
                    mentionMatcher.start(), mentionMatcher.end(), text);
            if (!TwitterUtils.isInsideWord(text, helper)) {
                tags.add(helper);
            }
        }

        /** Add Hash tags **/
        Matcher hashTagmatcher = HASHTAG_PATTERN.matcher(text);
        while (hashTagmatcher.find()) {
            SpanHelper helper = new SpanHelper(
                    hashTagmatcher.start(), hashTagmatcher.end(),
                    text);
            tags.add(helper);
        }

        /** Add Links based upon the whitespaces **/

        String[] split = text.split("\\s");
        int index = 0;
        for (int i = 0; i < split.length; i++) {
            try {
                // Double quotes are stripped before parsing; tokens that URL rejects throw
                // MalformedURLException and are skipped.
                String url = split[i].replaceAll("\"", "");
                new URL(url);
                split[i] = String.format("<a href=\"%s\">%s</a>", url, url);

                int start = text.indexOf(url, index);
                index = start + url.length();
                SpanHelper helper = new SpanHelper(start, index, text);
                links.add(helper);
            } catch (MalformedURLException mue) {
            }
        }

        for (int i = 0; i < tags.size(); i++) {
            SpanHelper helper = tags.get(i);
            s.setSpan(new ForegroundColorSpan(color),
                    helper.start, helper.end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        for (int i = 0; i < links.size(); i++) {
            SpanHelper helper = links.get(i);
            s.setSpan(new URLSpan(helper.url), helper.start, helper.end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new ForegroundColorSpan(color),
                    helper.start, helper.end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return s;
    }

    /**
     * Replaces a fixed set of entities one after another; any other entity, such as "&eacute;", is
     * left as is.
     */
    public static String unescapeHtml(String str) {
        str = str.replaceAll("&amp;", "&");
        str = str.replaceAll("&nbsp;", " ");
        str = str.replaceAll("&quot;", "\"");
        str = str.replaceAll("&quotationmark;", "\"");
        str = str.replaceAll("&lt;", "<");
        str = str.replaceAll("&gt;", ">");
        str = str.replaceAll("&#064;", "@");
        str = str.replaceAll("&copy;", "\u00a9");
        str = str.replaceAll("&reg;", "\u00ae");
        str = str.replaceAll("&trade;", "\u2122");

        return str;
    }
}
