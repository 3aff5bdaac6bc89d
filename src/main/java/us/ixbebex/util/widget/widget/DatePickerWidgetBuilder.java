/*
 * Turns the inflated date picker layout into a DatePickerWidget. It takes no widget properties and
 * only casts the view and wraps it.
 */
package us.ixbebex.util.widget.widget;

import android.view.View;
import android.widget.DatePicker;

import us.ixbebex.util.widget.BuildWidgetInfo;
import us.ixbebex.util.widget.R;
import us.ixbebex.util.widget.enums.WidgetType;
import us.ixbebex.util.widget.model.properties.NoWidgetProperties;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;

/*
 * date picker widget
 */
public class DatePickerWidgetBuilder<T extends _AppPropertiesModel>
    extends _ViewWidgetBuilder<T, NoWidgetProperties, DatePickerWidget<T>>{

  public DatePickerWidgetBuilder(){
    super(R.layout.widget_date_picker);
  }

  @Override public String getType(){
    return WidgetType.date_picker.name();
  }

  @Override public Class<NoWidgetProperties> getWidgetPropertiesClass(){
    return NoWidgetProperties.class;
  }

  @Override
  public DatePickerWidget<T>
  buildWidget(T appProperties, NoWidgetProperties widgetProperties,
      View widgetContainer,
      BuildWidgetInfo<T> buildWidgetInfo){

    // The root of the date picker layout must be a DatePicker, or this cast throws.
    return new DatePickerWidget<T>(appProperties, widgetProperties,
        (DatePicker)widgetContainer);
  }
}
