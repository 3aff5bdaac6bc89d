/*
 * Gson-read date and time picker settings: besides the inherited actions, whether a set action is
 * shown (false when absent) and its text.
 */
package us.ixbebex.util.widget.model.properties;

import com.google.gson.annotations.SerializedName;

public class DateTimeProperties extends SelectableInputPropertiesModel {
    @SerializedName("showSetAction")
    private boolean mShowSetAction;

    @SerializedName("setActionText")
    private String mSetActionText;

    public boolean getShowSetAction() {
        return mShowSetAction;
    }

    public String getSetActionText() {
        return mSetActionText;
    }
}
