package us.ixbebex.util.widget.model.properties;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import us.ixbebex.util.widget.model.WidgetModel;

public class GroupProperties extends _WidgetPropertiesModel {
    @SerializedName("widgets")
    private List<WidgetModel> mWidgets;

    /** How many of the last widgets go to the bottom (align_last_to_bottom). */
    @SerializedName("offset")
    private int mOffset = 1;

    public List<WidgetModel> getWidgets() {
        return mWidgets;
    }

    public int getOffset() {
        return mOffset;
    }
}
