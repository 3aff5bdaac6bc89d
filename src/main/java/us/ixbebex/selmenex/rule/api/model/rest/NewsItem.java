/*
 * Holds one news entry as the server's JSON names it. Gson fills the m-prefixed fields through
 * @SerializedName, and getType turns the raw type string into a NotificationItemType.
 */
package us.ixbebex.selmenex.rule.api.model.rest;

import com.google.gson.annotations.SerializedName;

import us.ixbebex.selmenex.shared.enums.NotificationItemType;

public class NewsItem {
    @SerializedName("title")
    private String mTitle;
    @SerializedName("content")
    private String mContent;
    @SerializedName("type")
    private String mType;
    @SerializedName("image_url")
    private String mImageUrl;
    @SerializedName("url")
    private String mUrl;

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }

    public NotificationItemType getType() {
        NotificationItemType type = null;
        try {
            // valueOf matches a constant's exact, case-sensitive name, so a differently cased type
            // string also yields null.
            type = NotificationItemType.valueOf(mType);
        } catch (IllegalArgumentException | NullPointerException e) {
            // unknown or missing type names yield null
        }
        // Callers must handle null for items whose type is absent or not a known constant.
        return type;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getUrl() {
        return mUrl;
    }
}
