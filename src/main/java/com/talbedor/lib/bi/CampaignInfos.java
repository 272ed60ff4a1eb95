/*
 * Holds one install campaign for JSON upload. The utm_ names are the keys Gson writes for each
 * field, and every field is set only in the constructor.
 */
package com.talbedor.lib.bi;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One install campaign (the utm parameters of the install referrer), sent to the stats service.
 */
public class CampaignInfos {
	@SerializedName(value = "utm_source") private String mSource;
	@SerializedName(value = "utm_medium") private String mMedium;
	@SerializedName(value = "utm_term") private String mTerm;
	@SerializedName(value = "utm_content") private String mContent;
	@SerializedName(value = "utm_campaign") private String mCampaign;
	@SerializedName(value = "date") private Date mDate;

	public CampaignInfos(String source, String medium, String term, String content, String campaign) {
		this.mSource = source;
		this.mMedium = medium;
		this.mTerm = term;
		this.mContent = content;
		this.mCampaign = campaign;
		// The date is the moment this object is built.
		this.mDate = new Date();
	}
}
