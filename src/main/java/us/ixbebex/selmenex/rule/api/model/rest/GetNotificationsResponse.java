/*
 * Gson model for a response whose "notifications" array becomes a list of NotificationItem,
 * returned as read, with status and message from _Response.
 */
package us.ixbebex.selmenex.rule.api.model.rest;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetNotificationsResponse extends _Response {

	@SerializedName("notifications")
	private List<NotificationItem> mNotificationItems;

	public List<NotificationItem> getNotificationItems() {
		return mNotificationItems;
	}
}
