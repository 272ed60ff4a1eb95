package com.talbedor.lib.billing;

import com.google.gson.annotations.SerializedName;

/**
 * The billing service's answer for one order sent to the purchase check.
 */
public class PurchaseCheckResults {
	@SerializedName(value = "orderId") private String orderId;
	@SerializedName(value = "purchased") private boolean purchased;

	public String getOrderId() {
		return orderId;
	}

	/**
	 * True only when the service found the order paid.
	 */
	public boolean isPurchased() {
		return purchased;
	}
}
