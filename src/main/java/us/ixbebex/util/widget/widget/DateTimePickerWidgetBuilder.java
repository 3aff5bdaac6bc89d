/*
 * Builds the inline date-time widget, registered under the date_time_picker type and inflated from
 * its own layout. It reads DateTimeProperties, which the widget itself checks for the set button
 * settings. It uses nothing from the build info.
 */
package us.ixbebex.util.widget.widget;

import android.view.View;

import us.ixbebex.util.widget.BuildWidgetInfo;
import us.ixbebex.util.widget.R;
import us.ixbebex.util.widget.enums.WidgetType;
import us.ixbebex.util.widget.model.properties.DateTimeProperties;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;

public class DateTimePickerWidgetBuilder<T extends _AppPropertiesModel> extends _ViewWidgetBuilder<T, DateTimeProperties, DateTimePickerWidget<T>> {

    public DateTimePickerWidgetBuilder() {
        super(R.layout.widget_date_time_picker);
    }

    @Override
    public String getType() {
        return WidgetType.date_time_picker.name();
    }

    @Override
    public Class<DateTimeProperties> getWidgetPropertiesClass() {
        return DateTimeProperties.class;
    }

    @Override
    public DateTimePickerWidget<T> buildWidget(T appProperties, DateTimeProperties widgetProperties, View view, BuildWidgetInfo<T> buildWidgetInfo) {
        return new DateTimePickerWidget<>(appProperties, widgetProperties, view);
    }
}
