/*
 * Gson model for a response that lists news items under the "news" key, plus the inherited status
 * and message.
 */
package us.ixbebex.selmenex.rule.api.model.rest;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetNewsResponse extends _Response {

	@SerializedName("news")
	private List<NewsItem> mNewsItems;

	public List<NewsItem> getNewsItems() {
		return mNewsItems;
	}

}
