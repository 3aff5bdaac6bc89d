/*
 * Exposes the map picker as an input widget whose value is a LatLng, passing every read, write and
 * enabled change to the fragment held by the view. The text form is "latitude,longitude", which
 * setValueFromString parses back.
 */
package us.ixbebex.utils.widget.map.widget;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import us.ixbebex.util.widget.model.properties._AppPropertiesModel;
import us.ixbebex.util.widget.widget.behavior._InputWidget;
import us.ixbebex.utils.widget.map.widget.model.properties.MapPickerProperties;

public class MapPickerWidget<T extends _AppPropertiesModel>
        extends _InputWidget<T, MapPickerProperties, MapPickerWidgetView, LatLng> {

    public MapPickerWidget( //@formatter:off
            T appProperties,
            MapPickerProperties widgetProperties,
            MapPickerWidgetView view) { //@formatter:on

        super(appProperties, widgetProperties, view);
    }

    @Override
    public LatLng getValue() {
        return getView().getFragment().getValue();
    }

    @Override
    public String getValueAsString() {
        // Reads the fragment twice; latitude 1.5 and longitude 2.0 give "1.5,2.0".
        return getValue().latitude + "," + getValue().longitude;
    }

    @Override
    public void setValue(LatLng newValue) {
        getView().getFragment().setValue(newValue);
    }

    @Override
    public void setValueFromString(String newValue) {
        // Input with fewer than two comma-separated parts throws ArrayIndexOutOfBoundsException,
        // and a non-numeric part throws NumberFormatException.
        String[] latLongarray = TextUtils.split(newValue, ",");
        getView().getFragment().setValue(new LatLng(Double.parseDouble(latLongarray[0]), Double.parseDouble(latLongarray[1])));
    }

    @Override
    public void setEnabled(boolean enabled) {
        getView().getFragment().setEnabled(enabled);
    }

    @Override
    public boolean isScrollable() {
        return false;
    }

}
