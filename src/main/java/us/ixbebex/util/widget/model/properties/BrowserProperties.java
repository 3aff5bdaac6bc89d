package us.ixbebex.util.widget.model.properties;

import com.google.gson.annotations.SerializedName;

public class BrowserProperties extends _WidgetPropertiesModel {
    @SerializedName("enableJavaScript")
    private Boolean mEnableJavaScript;

    @SerializedName("url")
    private String mUrl;

    public Boolean getEnableJavaScript() {
        return mEnableJavaScript;
    }

    public String getUrl() {
        return mUrl;
    }
}
