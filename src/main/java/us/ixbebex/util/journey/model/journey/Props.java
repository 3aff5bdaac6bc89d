/*
 * Read-only Gson model of label, hint, required flag and style. With no setters, values come only
 * from deserialization, and required stays null when absent.
 */
package us.ixbebex.util.journey.model.journey;

import com.google.gson.annotations.SerializedName;

public class Props {

    @SerializedName("label")
    private String mLabel;

    @SerializedName("hint")
    private String mHint;

    @SerializedName("required")
    private Boolean mRequired;

    @SerializedName("style")
    private String mStyle;

    public String getLabel() {
        return mLabel;
    }

    public String getHint() {
        return mHint;
    }

    public Boolean getRequired() {
        return mRequired;
    }

    public String getStyle() {
        return mStyle;
    }
}
