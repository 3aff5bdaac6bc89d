/*
 * Turns the inflated choice-list layout into a ChoiceListWidget and passes along the layout to use
 * for each row. The row layout defaults to the built-in list item and can be swapped with
 * setItemLayoutResId.
 */
package us.ixbebex.util.widget.widget;

import android.support.annotation.LayoutRes;
import android.view.View;

import us.ixbebex.util.widget.BuildWidgetInfo;
import us.ixbebex.util.widget.R;
import us.ixbebex.util.widget.enums.WidgetType;
import us.ixbebex.util.widget.model.properties.ChoiceProperties;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;

/*
 * <choice_list> widget.
 */
public class ChoiceListWidgetBuilder<T extends _AppPropertiesModel>
    extends _ViewWidgetBuilder<T, ChoiceProperties, ChoiceListWidget<T>>{
  private @LayoutRes int mItemLayoutResId;

  public ChoiceListWidgetBuilder(){
    super(R.layout.widget_choice_list);
    mItemLayoutResId = R.layout.widget_choice_list_item;
  }

  private @LayoutRes int getItemLayoutResId(){
    return mItemLayoutResId;
  }

  /**
   * This only affects widgets built afterwards, because the id is passed into each widget when it
   * is built.
   */
  public void setItemLayoutResId(@LayoutRes int itemLayoutResId){
    mItemLayoutResId = itemLayoutResId;
  }

  @Override public String getType(){
    return WidgetType.choice_list.name();
  }

  @Override public Class<ChoiceProperties> getWidgetPropertiesClass(){
    return ChoiceProperties.class;
  }

  @Override
  public ChoiceListWidget<T>
  buildWidget(T appProperties, ChoiceProperties widgetProperties,
      View widgetContainer, BuildWidgetInfo<T> buildWidgetInfo){
    return new ChoiceListWidget<T>(appProperties, widgetProperties, widgetContainer,
        getItemLayoutResId());
  }
}
