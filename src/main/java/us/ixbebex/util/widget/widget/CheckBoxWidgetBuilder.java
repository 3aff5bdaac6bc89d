/*
 * Turns the inflated checkbox layout into a CheckBoxWidget. It applies no properties at build time
 * and only casts the view and wraps it.
 */
package us.ixbebex.util.widget.widget;

import android.view.View;
import android.widget.CheckBox;

import us.ixbebex.util.widget.BuildWidgetInfo;
import us.ixbebex.util.widget.R;
import us.ixbebex.util.widget.enums.WidgetType;
import us.ixbebex.util.widget.model.properties.SelectableInputPropertiesModel;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;

/*
 * <checkbox/> widget
 */
public class CheckBoxWidgetBuilder<T extends _AppPropertiesModel>
    extends _ViewWidgetBuilder<T, SelectableInputPropertiesModel, CheckBoxWidget<T>>{

  public CheckBoxWidgetBuilder(){
    super(R.layout.widget_checkbox);
  }

  @Override public String getType(){
    return WidgetType.checkbox.name();
  }

  @Override
  public Class<SelectableInputPropertiesModel> getWidgetPropertiesClass(){
    return SelectableInputPropertiesModel.class;
  }

  @Override
  public CheckBoxWidget<T>
  buildWidget(T appProperties,
      SelectableInputPropertiesModel widgetProperties,
      View widgetContainer,
      BuildWidgetInfo<T> buildWidgetInfo){

    // The root of the checkbox layout must be a CheckBox, or this cast throws.
    return new CheckBoxWidget<T>(appProperties, widgetProperties, (CheckBox)widgetContainer);
  }
}
