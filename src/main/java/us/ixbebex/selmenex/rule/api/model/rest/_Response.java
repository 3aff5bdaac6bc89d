/*
 * Base for the REST response models, holding the status code and message read from the "status"
 * and "message" JSON keys.
 */
package us.ixbebex.selmenex.rule.api.model.rest;

import com.google.gson.annotations.SerializedName;

public class _Response {

	/**
	 * A primitive int, so a response without "status" reads as 0.
	 */
	@SerializedName("status")
	private int mStatus;

	public int getStatus() {
		return mStatus;
	}

	@SerializedName("message")
	private String mMessage;

	public String getMessage() {
		return mMessage;
	}

}
