/*
 * Gson-read text input settings. The line settings are boxed, so null tells an absent key from a
 * given value, and two setters let code change multi-line and line count after parsing.
 */
package us.ixbebex.util.widget.model.properties;

import com.google.gson.annotations.SerializedName;

public class EditTextProperties extends SelectableInputPropertiesModel {
    @SerializedName("hint")
    private String mHint;

    /** number, phone or email */
    @SerializedName("inputType")
    private String mInputType;

    @SerializedName("multiLine")
    private Boolean mMultiLine;

    @SerializedName("numLines")
    private Integer mNumLines;

    /**
     * minLines and maxLines have no setters: only what the JSON gives is kept, and each is null
     * when absent.
     */
    @SerializedName("minLines")
    private Integer mMinLines;

    @SerializedName("maxLines")
    private Integer mMaxLines;

    public String getHint() {
        return mHint;
    }

    public String getInputType() {
        return mInputType;
    }

    public Boolean getMultiLine() {
        return mMultiLine;
    }

    public void setMultiLine(Boolean multiLine) {
        mMultiLine = multiLine;
    }

    public Integer getNumLines() {
        return mNumLines;
    }

    public void setNumLines(Integer numLines) {
        mNumLines = numLines;
    }

    public Integer getMinLines() {
        return mMinLines;
    }

    public Integer getMaxLines() {
        return mMaxLines;
    }
}
