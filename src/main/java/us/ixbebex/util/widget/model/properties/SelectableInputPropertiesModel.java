/*
 * Base of input widget settings that carry two action names, "defaultAction" and "resultAction",
 * read by Gson and exposed through _ActionProperties. Subclasses add their own keys and inherit
 * these.
 */
package us.ixbebex.util.widget.model.properties;

import com.google.gson.annotations.SerializedName;

import us.ixbebex.util.widget.model.properties.behavior._ActionProperties;

public class SelectableInputPropertiesModel extends _InputWidgetPropertiesModel implements _ActionProperties {
    @SerializedName("defaultAction")
    private String mDefaultAction;

    @SerializedName("resultAction")
    private String mResultAction;

    @Override
    public String getDefaultAction() {
        return mDefaultAction;
    }

    @Override
    public String getResultAction() {
        return mResultAction;
    }
}
