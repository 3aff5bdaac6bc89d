/*
 * Gson-read text widget settings: the text, a hint, and a link flag that is false when "link" is
 * absent. getText also serves the _TextProperties interface.
 */
package us.ixbebex.util.widget.model.properties;

import com.google.gson.annotations.SerializedName;

import us.ixbebex.util.widget.model.properties.behavior._TextProperties;

public class TextProperties extends _WidgetPropertiesModel implements _TextProperties {
    @SerializedName("text")
    private String mText;

    @SerializedName("hint")
    private String mHint;

    @SerializedName("link")
    private boolean mLink;

    @Override
    public String getText() {
        return mText;
    }

    public String getHint() {
        return mHint;
    }

    public boolean getLink() {
        return mLink;
    }
}
