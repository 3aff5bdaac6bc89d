/*
 * Wraps a Button whose clicks fire the default action from its properties. Once
 * setupActionPerformer has been called, each click passes the action, a null value and the result
 * action to the given performer.
 */
package us.ixbebex.util.widget.widget;

import android.view.View;
import android.widget.Button;

import us.ixbebex.util.widget.model.properties.ButtonProperties;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;
import us.ixbebex.util.widget.widget.behavior._ActionWidget;

public class ButtonWidget<T extends _AppPropertiesModel>
  extends _Widget<T, ButtonProperties, Button>
  implements _ActionWidget{
  private final String TAG = ButtonWidget.class.getSimpleName();

  public ButtonWidget(T appProperties, ButtonProperties buttonProperties, Button view){
    super(appProperties, buttonProperties, view);
  }

  @Override public String getAction(){
    return getWidgetProperties().getDefaultAction();
  }

  @Override
  public String getResultAction(){
    return getWidgetProperties().getResultAction();
  }

  @Override
  public void setupActionPerformer(final ActionPerformer actionPerformer){
    Button button = getView();
    button.setOnClickListener(new View.OnClickListener(){
      @Override public void onClick(View view) {
        // A button carries no input, so null is passed as the value.
        actionPerformer.doAction(getAction(), null, getResultAction());
      }
    });
  }
}
