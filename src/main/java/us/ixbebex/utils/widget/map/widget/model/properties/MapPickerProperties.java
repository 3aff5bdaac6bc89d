/*
 * Holds the fallback coordinates that Gson reads from JSON under the keys "fallbackLatitude" and
 * "fallbackLongitude". Either one stays null when its key is absent.
 */
package us.ixbebex.utils.widget.map.widget.model.properties;

import com.google.gson.annotations.SerializedName;

import us.ixbebex.util.widget.model.properties._InputWidgetPropertiesModel;

public class MapPickerProperties extends _InputWidgetPropertiesModel {

    @SerializedName("fallbackLatitude") private Double mFallbackLatitude;

    @SerializedName("fallbackLongitude") private Double mFallbackLongitude;

    public Double getFallbackLatitude() {
        return mFallbackLatitude;
    }

    public Double getFallbackLongitude() {
        return mFallbackLongitude;
    }

}
