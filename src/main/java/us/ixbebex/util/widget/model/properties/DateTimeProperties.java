package us.ixbebex.util.widget.model.properties;

import com.google.gson.annotations.SerializedName;

public class DateTimeProperties extends SelectableInputPropertiesModel {
    @SerializedName("showSetAction")
    private Boolean mShowSetAction;

    @SerializedName("setActionText")
    private String mSetActionText;

    public Boolean getShowSetAction() {
        return mShowSetAction;
    }

    public String getSetActionText() {
        return mSetActionText;
    }
}
