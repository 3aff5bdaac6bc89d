/*
 * Gson-read button settings: the button's text and two action names. They are exposed through the
 * _TextProperties and _ActionProperties interfaces, so a button can be passed wherever those
 * interfaces are expected.
 */
package us.ixbebex.util.widget.model.properties;

import com.google.gson.annotations.SerializedName;

import us.ixbebex.util.widget.model.properties.behavior._ActionProperties;
import us.ixbebex.util.widget.model.properties.behavior._TextProperties;

public class ButtonProperties extends _WidgetPropertiesModel implements _TextProperties, _ActionProperties {
    @SerializedName("text")
    private String mText;

    @SerializedName("defaultAction")
    private String mDefaultAction;

    @SerializedName("resultAction")
    private String mResultAction;

    @Override
    public String getText() {
        return mText;
    }

    @Override
    public String getDefaultAction() {
        return mDefaultAction;
    }

    @Override
    public String getResultAction() {
        return mResultAction;
    }
}
