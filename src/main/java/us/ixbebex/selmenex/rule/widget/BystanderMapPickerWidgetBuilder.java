/*
 * Gives the map picker its starting point and zoom: the current incident's coordinates, with their
 * fallback values, and a zoom level read from a string resource.
 */
package us.ixbebex.selmenex.rule.widget;

import android.content.Context;
import android.util.Log;

import us.ixbebex.selmenex.rule.R;
import us.ixbebex.selmenex.rule.common.CurrentIncident;
import us.ixbebex.util.journey.model.journey.JourneyAppProperties;
import us.ixbebex.utils.widget.map.widget.AbstractMapPickerWidgetBuilder;
import us.ixbebex.utils.widget.map.widget.MapPickerLatLong;

public class BystanderMapPickerWidgetBuilder extends AbstractMapPickerWidgetBuilder<JourneyAppProperties> {

    @Override
    protected MapPickerLatLong getDefaultLatLong() {
        Log.d("m00","getDefaultLatLong");
        return new MapPickerLatLong(CurrentIncident.getInstance().getLatitudeWithFallback(), CurrentIncident.getInstance().getLongitudeWithFallback());
    }

    @Override
    protected Float getDefaultZoom(Context context) {
        // parseFloat turns the resource text into the zoom, for example "15" into 15.0f, and
        // throws NumberFormatException if the text is not a number.
        return Float.parseFloat(context.getString(R.string.default_location_zoom));
    }

}
