/*
 * Builder for the time_picker widget type. It inflates widget_time_picker, declares through
 * NoWidgetProperties that the widget has no properties of its own, and wraps the view in a
 * TimePickerWidget.
 */
package us.ixbebex.util.widget.widget;

import android.view.View;
import android.widget.TimePicker;

import us.ixbebex.util.widget.BuildWidgetInfo;
import us.ixbebex.util.widget.R;
import us.ixbebex.util.widget.enums.WidgetType;
import us.ixbebex.util.widget.model.properties.NoWidgetProperties;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;

public class TimePickerWidgetBuilder<T extends _AppPropertiesModel>
        extends _ViewWidgetBuilder<T, NoWidgetProperties, TimePickerWidget<T>> {
    public TimePickerWidgetBuilder() {
        super(R.layout.widget_time_picker);
    }

    @Override
    public String getType() {
        return WidgetType.time_picker.name();
    }

    @Override
    public Class<NoWidgetProperties> getWidgetPropertiesClass() {
        return NoWidgetProperties.class;
    }

    @Override
    public TimePickerWidget<T> buildWidget(T appProperties,
                                                   NoWidgetProperties widgetProperties,
                                                   View view,
                                                   BuildWidgetInfo<T> buildWidgetInfo) {
        // The view passed in must be a TimePicker or the cast throws ClassCastException; the build
        // info is not used.
        return new TimePickerWidget<>(appProperties, widgetProperties, (TimePicker) view);
    }
}
