/*
 * Builds a map-picker input widget on the widget_map layout. buildWidget creates the view, picks a
 * starting coordinate, initializes the view with it and a zoom, then wraps the view in a
 * MapPickerWidget. Subclasses supply the default coordinate and zoom, and the properties' fallback
 * values fill whichever of latitude or longitude the default leaves null.
 */
package us.ixbebex.utils.widget.map.widget;

import android.content.Context;

import us.ixbebex.util.widget.BuildWidgetInfo;
import us.ixbebex.util.widget.enums.WidgetType;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;
import us.ixbebex.util.widget.widget._FragmentWidgetBuilder;
import us.ixbebex.utils.widget.map.R;
import us.ixbebex.utils.widget.map.widget.model.properties.MapPickerProperties;

public abstract class AbstractMapPickerWidgetBuilder<T extends _AppPropertiesModel> extends _FragmentWidgetBuilder<T, MapPickerProperties,
        MapPickerWidget> {

    /**
     * May return null, in which case both coordinates come from the widget properties' fallbacks.
     */
    protected abstract MapPickerLatLong getDefaultLatLong();

    protected abstract Float getDefaultZoom(Context context);

    public AbstractMapPickerWidgetBuilder() {
        super(R.layout.widget_map);
    }

    @Override
    public String getType() {
        // The type key is the enum constant's name.
        return WidgetType.set_location_map.name();
    }

    @Override
    public Class<MapPickerProperties> getWidgetPropertiesClass() {
        return MapPickerProperties.class;
    }

    @Override
    public MapPickerWidget<T> buildWidget( //@formatter:off
            T appProperties,
            MapPickerProperties widgetProperties,
            BuildWidgetInfo<T> buildWidgetInfo) { //@formatter:on
        final MapPickerWidgetView mapPickerWidgetView = new MapPickerWidgetView(buildWidgetInfo.getContext());

        final MapPickerLatLong storedLatLong = getDefaultLatLong();

        // Each coordinate is resolved separately: a default of latitude 10 and longitude null with
        // fallback longitude 20 starts the map at (10, 20).
        Double latitude = storedLatLong == null ? null : storedLatLong.getLatitude();
        Double longitude = storedLatLong == null ? null : storedLatLong.getLongitude();

        if (latitude == null) {
            latitude = widgetProperties.getFallbackLatitude();
        }

        if (longitude == null) {
            longitude = widgetProperties.getFallbackLongitude();
        }

        // The layout id and zoom are both resolved with the build context, so the layout can vary
        // per context.
        mapPickerWidgetView.initialize(
                getLayoutResId(widgetProperties, buildWidgetInfo.getContext()),
                latitude,
                longitude,
                getDefaultZoom(buildWidgetInfo.getContext()),
                buildWidgetInfo.getFragmentManager());

        return new MapPickerWidget<>(appProperties, widgetProperties, mapPickerWidgetView);
    }

}
