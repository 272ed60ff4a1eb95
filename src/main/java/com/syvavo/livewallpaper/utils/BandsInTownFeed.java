/*
 * Downloads an XML feed from the given URL when the network check passes and turns each item
 * element into an Event with its title, description and link. The constructor starts the request.
 * The success callback passes the body to parseFeed, which appends one Event per item to the
 * shared events list, and then marks the feed loaded. Callers poll isLoaded and then read
 * getEvents. The fetching flag is cleared on both success and failure.
 */
package com.syvavo.livewallpaper.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BandsInTownFeed {

    private Context context;
    /**
     * Set true after any non-empty response body, even when parsing it threw and no events were
     * added.
     */
    boolean loaded = false;
    boolean fetching;
    private NetworkStatus networkStatus;
    /**
     * Filled by parseFeed in document order; an item is added only when its closing tag is
     * reached.
     */
    ArrayList events = new ArrayList();
    Event currentEvent;

    public BandsInTownFeed(String urlString, Context context) {

        this.context = context;

        if (!fetching) {

            networkStatus = new NetworkStatus();

            // With no network the request is never sent, so loaded stays false and getEvents keeps
            // returning null.
            if (networkStatus.isNetworkAvailable(this.context)) {
                // Do network action in this function
                fetching = true;
                AsyncHTTPClient.get(urlString, null,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onFailure(Throwable error,
                                                  String content) {
                                super.onFailure(error, content);
                                fetching = false;
                            }

                            @Override
                            public void onStart() {
                                // called before request is started
                                super.onStart();
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }

                            @Override
                            public void onSuccess(String content) {
                                super.onSuccess(content);

                                if (content != null && content.length() > 0) {
                                    parseFeed(content);
                                    setLoaded(true);
                                }

                                fetching = false;

                            }
                        });
            }
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Returns null rather than an empty list when nothing was parsed, so callers must check for
     * null before iterating.
     */
    public ArrayList getEvents(){
        if(events.size() > 0 ){
            return events;
        } else {
            return null;
        }
    }


    private void parseFeed(String results) {
        try {

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            DefaultHandler dh = new DefaultHandler() {

                // Keeps the channel-level title, link and description that come before the first
                // item out of any Event; those tags are ignored until an item start tag appears.
                boolean beforeFirstItem = true;
                // Collects character data since the last end tag. SAX may deliver one text node
                // over several characters calls, so pieces are appended rather than replaced.
                String text = "";

                // Never load external entities referenced by the feed
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }

                @Override
                public void startElement(String uri, String localName,
                        String qName, Attributes attributes) {

                    // Tag names are matched on qName ignoring case, so ITEM, item and Item all
                    // start a new Event.
                    if (qName.equalsIgnoreCase("ITEM")) {
                        beforeFirstItem = false;
                        currentEvent = new Event();
                    }
                }

                @Override
                public void endElement(String uri, String localName,
                        String qName) {

                    if (!beforeFirstItem) {
                        if (qName.equalsIgnoreCase("DESCRIPTION")) {
                            // Trimming strips the line breaks and spaces around the text, so a
                            // title written as a newline, two spaces, Show and a newline is stored
                            // as Show.
                            text = text.trim();
                            currentEvent.setDescription(text);
                        } else if (qName.equalsIgnoreCase("LINK")) {
                            text = text.trim();
                            currentEvent.setLink(text);
                        } else if (qName.equalsIgnoreCase("TITLE")) {
                            text = text.trim();
                            currentEvent.setTitle(text);
                        } else if (qName.equalsIgnoreCase("ITEM")) {
                            events.add(currentEvent);
                        }

                        // Cleared after every end tag, including unmatched ones, so whitespace
                        // between sibling tags does not leak into the next field.
                        text = "";
                    }
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    if (!beforeFirstItem) {
                        String chars = new String(ch, start, length);
                        text = text + chars;
                    }
                }

            };

            // A SAX error stops the parse; items completed before it stay in the events list.
            sp.parse(new InputSource(new StringReader(results)), dh);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds one feed item's fields. It is a non-static inner class, so each Event is tied to its
     * BandsInTownFeed instance.
     */
    public class Event{
        private String title;
        private String description;
        private String link;

        public Event() {
        }
        public String getTitle() {
            return title;
        }
        public void setTitle(String title) {
            this.title = title;
        }
        public void setDescription(String description) {
            this.description = description;
        }
        public void setLink(String link) {
            this.link = link;
        }


    }

}
