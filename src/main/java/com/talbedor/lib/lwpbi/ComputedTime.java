package com.talbedor.lib.lwpbi;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * The live wallpaper's visibility over one day: how long it was visible and how many times it became visible.
 */
public class ComputedTime {

    /**Class Variables*/
    @SerializedName(value = "date") private Date date;
    /** In milliseconds. */
    @SerializedName(value = "visibleTime") private Integer visibleTime;
    @SerializedName(value = "count") private Integer count;

    /**Constructors*/
    public ComputedTime(Date date, Integer visibleTime, Integer count) {
        this.date = date;
        this.visibleTime = visibleTime;
        this.count = count;
    }

    /**Accessors*/
    public Date getDate() {
        return date;
    }

    public Integer getVisibleTime() {
        return visibleTime;
    }

    public Integer getCount() {
        return count;
    }
}
