/*
 * Gson model of one notification; every field is kept as the raw JSON string, and only the type is
 * turned into an enum when it is read.
 */
package us.ixbebex.selmenex.rule.api.model.rest;

import com.google.gson.annotations.SerializedName;

import us.ixbebex.selmenex.shared.enums.NotificationItemType;

public class NotificationItem {
	@SerializedName("id")
	private String mId;
    @SerializedName("message")
	private String mMessage;
    @SerializedName("type")
	private String mType;
    @SerializedName("timestamp")
	private String mTimestamp;
    @SerializedName("url")
    private String mUrl;

	public String getId() {
		return mId;
	}
	public String getMessage() {
		return mMessage;
	}
	/**
	 * Runs valueOf on each call, so the match is exact and case-sensitive; an unknown name such as
	 * "foo", or a missing type, returns null instead of throwing, and callers must handle that
	 * null.
	 */
	public NotificationItemType getType() {
        NotificationItemType type = null;
        try {
            type = NotificationItemType.valueOf(mType);
        } catch (IllegalArgumentException | NullPointerException e) {
            // unknown or missing type names yield null
        }
        return type;
	}
	public String getTimestamp() {
		return mTimestamp;
	}
    public String getUrl() { return mUrl; }
}
