/*
 * Wraps a CheckBox as a Boolean input widget. The value is read from and written to the checked
 * state, and it is converted to and from text with Boolean string forms. Every change of checked
 * state sends the widget's action and current value to the performer given to
 * setupActionPerformer.
 */
package us.ixbebex.util.widget.widget;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import us.ixbebex.util.widget.model.properties.SelectableInputPropertiesModel;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;
import us.ixbebex.util.widget.widget.behavior._ActionWidget;
import us.ixbebex.util.widget.widget.behavior._SelectableInputWidget;

/*
 * <checkbox> widget
 */
public class CheckBoxWidget<T extends _AppPropertiesModel>
  extends _SelectableInputWidget<T, SelectableInputPropertiesModel, CheckBox, Boolean>
  implements _ActionWidget{

  public CheckBoxWidget(T appProperties, SelectableInputPropertiesModel widgetProperties,
          CheckBox checkBox){
    super(appProperties, widgetProperties, checkBox);
  }

  @Override
  public void setupActionPerformer(final ActionPerformer actionPerformer){
    CheckBox checkBox = getView();
    // The listener also fires on changes made by setValue, so setting a value in code triggers the
    // action too.
    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean value){
        // With a null performer, state changes still happen but no action is sent.
        if(actionPerformer != null){
          actionPerformer.doAction(getAction(), getValueAsString(),
                  getResultAction());
        }
      }
    });
  }


  @Override public Boolean getValue(){
    return getView().isChecked();
  }

  @Override public String getValueAsString(){
    // Gives "true" or "false".
    return String.valueOf(getValue());
  }

  @Override public void setValue(Boolean value){
    getView().setChecked(value);
  }

  @Override
  public void setValueFromString(String value){
    // Only "true" in any letter case gives checked; any other text, including null, gives
    // unchecked.
    setValue(Boolean.parseBoolean(value));
  }

  /**
   * A checkbox has no per-selection action, so this is always null.
   */
  @Override public String getSelectedAction(){
    return null;
  }

  @Override public void setEnabled(boolean enabled){
    getView().setEnabled(enabled);
  }
}
