package com.ralnevan.rn;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * A rich notification: a title, HTML content, the date it was sent, and an optional place that the map
 * button shows. Read once it has been opened.
 */
public class RichNotification {

    final long id;
    final String title;
    String content;
    final Date date;
    final String location;
    final boolean read;

    RichNotification(long id, String title, String content, Date date, String location, boolean read) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.date = date;
        this.location = location;
        this.read = read;
    }

    /**
     * Reads the server's inbox answer: a JSON array of objects with "id", "title", "content" (HTML),
     * "date" (ISO 8601) and an optional "location".
     *
     * @param pJson the answer
     * @return the notifications, unread, or null when the answer cannot be read
     */
    public static ArrayList parseNotifications(String pJson) {
        try {
            JSONArray array = new JSONArray(pJson);
            ArrayList<RichNotification> notifications = new ArrayList<RichNotification>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                notifications.add(new RichNotification(item.getLong("id"), item.getString("title"),
                        item.getString("content"), ISO8601.parseDate(item.getString("date")),
                        item.isNull("location") ? null : item.getString("location"), false));
            }
            return notifications;
        } catch (JSONException e) {
            return null;
        } catch (ParseException e) {
            return null;
        }
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String pContent) {
        content = pContent;
    }

    /**
     * @return the date it was sent, as the user's locale writes it
     */
    public String getDate() {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
    }

    /**
     * @return the place the map button shows, or null
     */
    public String getLocation() {
        return location;
    }

    public boolean isRead() {
        return read;
    }
}
