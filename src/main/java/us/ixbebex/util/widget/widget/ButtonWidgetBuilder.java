/*
 * Turns the inflated button layout into a ButtonWidget. buildWidget treats the inflated view as a
 * Button, sets its label from the properties text, and wraps it. The click behaviour is wired
 * later through ButtonWidget.setupActionPerformer.
 */
package us.ixbebex.util.widget.widget;

import android.view.View;
import android.widget.Button;

import us.ixbebex.util.widget.BuildWidgetInfo;
import us.ixbebex.util.widget.R;
import us.ixbebex.util.widget.enums.WidgetType;
import us.ixbebex.util.widget.model.properties.ButtonProperties;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;

/*
 * button: Performs a button clicked for given action
 */
public class ButtonWidgetBuilder<T extends _AppPropertiesModel>
    extends _ViewWidgetBuilder<T, ButtonProperties, ButtonWidget<T>>{
  private final String TAG = ButtonWidgetBuilder.class.getSimpleName();

  public ButtonWidgetBuilder(){
    super(R.layout.widget_button);
  }

  @Override public String getType(){
    return WidgetType.button.name();
  }

  @Override public Class<ButtonProperties> getWidgetPropertiesClass(){
    return ButtonProperties.class;
  }

  @Override
  public ButtonWidget<T>
  buildWidget(T appProperties, ButtonProperties widgetProperties,
      View widgetContainer,
      BuildWidgetInfo<T> buildWidgetInfo){
    // The root of the button layout must be a Button, or this cast throws.
    Button button = (Button)widgetContainer;

    button.setText(widgetProperties.getText());
    return new ButtonWidget<T>(appProperties, widgetProperties, button);
  }
}
