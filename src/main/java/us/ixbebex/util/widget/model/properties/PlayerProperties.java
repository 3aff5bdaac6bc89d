/*
 * Gson-read player settings: the media URL, a caption, and autoPlay as a boxed Boolean, so a
 * missing key reads as null rather than false.
 */
package us.ixbebex.util.widget.model.properties;

import com.google.gson.annotations.SerializedName;

public class PlayerProperties extends _WidgetPropertiesModel {
    @SerializedName("autoPlay")
    private Boolean mAutoPlay;

    @SerializedName("url")
    private String mUrl;

    @SerializedName("caption")
    private String mCaption;

    public Boolean getAutoPlay() {
        return mAutoPlay;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getCaption() {
        return mCaption;
    }
}
