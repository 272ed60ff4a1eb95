/*
 * Describes one timed change to a scene layer: when it becomes due, which layer it touches, the
 * notification text that goes with it, and the Task that performs the change. Both constructors
 * create the task class by reflection and load it with the parameters, so a Schedule is only built
 * if that succeeds. The deadline is timestamp + delay. isActive() and isExpired() compare the
 * deadline with the clock, applyLayer() runs the task, and toJson() writes the fields that the
 * controller's onEventReceiver reads back.
 */
package com.syvavo.livewallpaper.scenario;

import android.content.Context;

import com.syvavo.livewallpaper.interaction.Task;

import java.lang.reflect.Constructor;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Schedule {

    /**
     * Reads startAt as a wall-clock time; only its hours, minutes and seconds are used.
     */
    private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private static final String tag = Schedule.class.getName();
    private int action;
    private long delay;
    private String layer;
    private String notification;
    private long timestamp;
    private String label;
    private String taskClass = null;
    private JSONObject parameters = null;
    /**
     * Set only when the named class implements Task.
     */
    private Task task = null;

    /**
     * Stores schedule information. Currently supports schedule types.
     * 
     * <br>
     * <br>
     * 0 = repeat at specific time <br>
     * 1 = repeat after time being triggered
     * 
     * @param action
     *            schedule type
     * @param startAt
     *            string in HH:mm:ss format
     * @param layer
     *            affected layer id
     * @param notification
     *            contains text to display to end user
     */
    public Schedule(Context context, int action, String label, String startAt,
            String layer, String notification, String aTaskClass, JSONObject aParameters)
            throws JSONException {
        setAction(action);
        setLabel(label);
        Calendar today = Calendar.getInstance();
        Date now = today.getTime();
        // The default start is the current moment; action 1, or any value other than 0, counts the
        // delay from here.
        this.timestamp = now.getTime();
        if (action == 0) {
            // Action 0 counts its delay from midnight, so it is due at startAt today.
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            this.timestamp = today.getTimeInMillis();
        }
        // Computed against the same now that the timestamp came from, so for action 1 the deadline
        // falls at about startAt today.
        setDelay(parseOffset(action, startAt, now));
        setNotification(notification);
        this.layer = layer;
        this.taskClass = aTaskClass;
        this.parameters = aParameters;

        try {
            Class<?>[] argsClass = new Class[1];
            argsClass[0] = Context.class;
            Object obj = null;
            // The class must have a public constructor that takes a Context, and the name must be
            // fully qualified, because it is loaded with Class.forName().
            Class<?> clazz = Class.forName(aTaskClass);
            Constructor<?> cons = clazz.getConstructor(argsClass);
            obj = cons.newInstance(context);

            if (obj instanceof Task) {
                task = (Task) obj;
                task.load(aParameters);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Any reflection or load failure, including a missing class, surfaces as a
            // JSONException, the type the JSON-reading callers already handle.
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * Stores schedule information.
     * 
     * @param delay
     *            in milliseconds
     * @throws JSONException
     */
    public Schedule(Context context, int action, String label, long timestamp,
            long delay, String layer, String notification, String aTaskClass,
            JSONObject aParameters) throws JSONException {
        // Stores the values exactly as given, with nothing derived from the clock, so a round trip
        // through toJson() keeps the same deadline.
        this.action = action;
        this.label = label;
        this.timestamp = timestamp;
        this.delay = delay;
        this.notification = notification;
        this.layer = layer;
        this.taskClass = aTaskClass;
        this.parameters = aParameters;

        try {
            Class<?>[] argsClass = new Class[1];
            argsClass[0] = Context.class;
            Object obj = null;
            Class<?> clazz = Class.forName(aTaskClass);
            Constructor<?> cons = clazz.getConstructor(argsClass);
            obj = cons.newInstance(context);

            if (obj instanceof Task) {
                task = (Task) obj;
                task.load(aParameters);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw new JSONException(e.getMessage());
        }
    }

    public void applyLayer(AbstractLayer aLayer) {
        // Delegates to the Task that the constructor built and loaded.
        task.execute(aLayer);
    }

    private long parseOffset(int action, String startAt, Date now) {
        Date date = null;
        long result = 0;

        try {
            // A parse failure is printed and the offset stays 0, which makes the schedule due at
            // the timestamp itself.
            date = timeFormat.parse(startAt);
            int hours = 0;
            int minutes = 0;
            int seconds = 0;

            if (action == 0) {
                // e.g. startAt = 20:00:00
                hours = date.getHours();
                minutes = date.getMinutes();
                seconds = date.getSeconds();
                // 20:00:00 gives 72,000,000 ms after midnight.
                result += hours * 60 * 60 * 1000;
                result += minutes * 60 * 1000;
                result += seconds * 1000;
            } else if (action == 1) {
                // e.g. startAt = 10:00:00
                hours = date.getHours() - now.getHours();
                minutes = date.getMinutes() - now.getMinutes();
                seconds = date.getSeconds() - now.getSeconds();
                // With now at 09:30:15 and startAt at 10:00:00 this is 1 h, -30 min and -15 s:
                // 3,600,000 - 1,800,000 - 15,000 = 1,785,000 ms. A startAt earlier than now gives
                // a negative delay, which is already past due.
                result += hours * 60 * 60 * 1000;
                result += minutes * 60 * 1000;
                result += seconds * 1000;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Actions other than 0 and 1 return 0.
        return result;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public String getLayer() {
        return layer;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append(action).append(" ");
        buf.append(timestamp).append(" ");
        // The start and the deadline both appear twice: as raw milliseconds and as dates.
        buf.append(new Date(timestamp).toString()).append(" ");
        buf.append(delay).append(" ");
        buf.append(new Date(timestamp + delay).toString()).append(" ");
        buf.append(notification);

        return buf.toString();
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("event", "schedule");
            json.put("action", action);
            json.put("timestamp", timestamp);
            json.put("when", delay);
            // The delay goes under "when", and onEventReceiver passes it back as the delay
            // argument.
            json.put("layer", layer);
            json.put("notification", (notification == null) ? "" : notification);
            json.put("clazz", taskClass);
            // Written as a string, so the receiver has to parse it a second time.
            json.put("parameters", parameters.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Active from its deadline (timestamp + delay) on. -1 in either field means never.
     */
    public boolean isActive() {
        // The check is inclusive: with a timestamp of 1,000 and a delay of 500 the schedule is
        // active at 1,500, while isExpired() needs 1,501.
        return (timestamp != -1) && (delay != -1)
                && (timestamp + delay) <= Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Strictly after the deadline, and false whenever either field is -1.
     */
    public boolean isExpired() {
        boolean result = false;

        if ((timestamp != -1) && (delay != -1)) {
            long now = Calendar.getInstance().getTimeInMillis();
            if ((timestamp + delay) < now) {
                result = true;
            }
        }

        return result;
    }

}
