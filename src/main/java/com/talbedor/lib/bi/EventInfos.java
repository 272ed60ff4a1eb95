package com.talbedor.lib.bi;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One event sent to the stats service, dated when it is made.
 */
public class EventInfos {
	@SerializedName(value = "key") private String mKey;
	@SerializedName(value = "value") private String mValue;
	@SerializedName(value = "data") private String mData;
	@SerializedName(value = "date") private Date mDate;

	public EventInfos(String key, String value, String data) {
		this.mKey = key;
		this.mValue = value;
		this.mData = data;
		this.mDate = new Date();
	}

	public String getKey() {
		return mKey;
	}
}
