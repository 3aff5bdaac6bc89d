/*
 * Holds the name, style and label keys that every widget properties class inherits. Gson fills
 * them from the same JSON object as the subclass's own keys.
 */
package us.ixbebex.util.widget.model.properties;

import com.google.gson.annotations.SerializedName;

/**
 * The widget's own block ("widgetProperties"), common to every widget type.
 */
public abstract class _WidgetPropertiesModel {
    @SerializedName("name")
    private String mName;

    @SerializedName("style")
    private String mStyle;

    @SerializedName("label")
    private String mLabel;

    public String getName() {
        return mName;
    }

    public String getStyle() {
        return mStyle;
    }

    public String getLabel() {
        return mLabel;
    }
}
