/*
 * Builder for the scroller widget type, which reuses GroupWidget and GroupProperties. It differs
 * from the group builder only in its layout, its container id and its type name. The view given to
 * buildWidget is passed on as any ViewGroup without a cast.
 */
package us.ixbebex.util.widget.widget;

import android.support.annotation.IdRes;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import us.ixbebex.util.widget.R;
import us.ixbebex.util.widget.enums.WidgetType;
import us.ixbebex.util.widget.model.properties.GroupProperties;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;
import us.ixbebex.util.widget.model.properties._WidgetPropertiesModel;

public class ScrollerWidgetBuilder<T extends  _AppPropertiesModel>
    extends _GroupWidgetBuilder<T,GroupProperties, GroupWidget<T>> {

  public ScrollerWidgetBuilder() {
    super(R.layout.widget_scroller);
  }

  @Override
  public String getType() {
    // Registered under the name scroller, yet a scroller and a group both yield the same
    // GroupWidget class.
    return WidgetType.scroller.name();
  }

  @Override
  public Class<GroupProperties> getWidgetPropertiesClass() {
    return GroupProperties.class;
  }

  @Override
  protected @IdRes int getGroupLayoutId() {
    return  R.id.widget_scroller_linear_layout;
  }


  @Override
  protected _Widget<T,? extends _WidgetPropertiesModel,? extends View> buildWidget(T appPropertiesModel,
                                             GroupProperties widgetProperties,
                                             ViewGroup root,
                                             List<_Widget<T,? extends _WidgetPropertiesModel,? extends View>> widgets) {
    // There is no LinearLayout cast here, unlike the group builder, so any ViewGroup is accepted.
    return new GroupWidget<>(appPropertiesModel, widgetProperties, root, widgets);
  }

}
