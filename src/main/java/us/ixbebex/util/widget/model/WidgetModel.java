package us.ixbebex.util.widget.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import us.ixbebex.util.widget.model.properties._AppPropertiesModel;
import us.ixbebex.util.widget.model.properties._WidgetPropertiesModel;

/**
 * One widget of the JSON form: {"type": ..., "appProperties": {...}, "widgetProperties": {...}}.
 * The properties are kept as JSON until the builder asks for them in its own class; each class is
 * converted once, so every caller sees the same object.
 */
public class WidgetModel {
    private static final Gson GSON = new Gson();

    @SerializedName("type")
    private String mType;

    @SerializedName("appProperties")
    private JsonElement mAppProperties;

    @SerializedName("widgetProperties")
    private JsonElement mWidgetProperties;

    private transient Map<Class<?>, Object> mConverted;

    public String getType() {
        return mType;
    }

    public <A extends _AppPropertiesModel> A getAppProperties(Class<A> appPropertiesClass) {
        return convert(mAppProperties, appPropertiesClass);
    }

    public <U extends _WidgetPropertiesModel> U getWidgetProperties(Class<U> widgetPropertiesClass) {
        return convert(mWidgetProperties, widgetPropertiesClass);
    }

    private synchronized <C> C convert(JsonElement json, Class<C> type) {
        if (json == null || json.isJsonNull() || type == null) {
            return null;
        }
        if (mConverted == null) {
            mConverted = new HashMap<>();
        }
        Object value = mConverted.get(type);
        if (value == null) {
            value = GSON.fromJson(json, type);
            mConverted.put(type, value);
        }
        return type.cast(value);
    }
}
