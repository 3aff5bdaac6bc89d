/*
 * Gson-read browser widget settings: the page URL, and a JavaScript switch that stays false when
 * "enableJavaScript" is absent.
 */
package us.ixbebex.util.widget.model.properties;

import com.google.gson.annotations.SerializedName;

public class BrowserProperties extends _WidgetPropertiesModel {
    @SerializedName("enableJavaScript")
    private boolean mEnableJavaScript;

    @SerializedName("url")
    private String mUrl;

    public boolean getEnableJavaScript() {
        return mEnableJavaScript;
    }

    public String getUrl() {
        return mUrl;
    }
}
