/*
 * Builder for the group widget type, which produces a GroupWidget configured by GroupProperties.
 * Its overrides supply _GroupWidgetBuilder with the widget_group layout, the type name, the
 * property class and a container id. They also supply the final step that wraps the container view
 * and the already built children in a GroupWidget.
 */
package us.ixbebex.util.widget.widget;

import android.support.annotation.IdRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

import us.ixbebex.util.widget.R;
import us.ixbebex.util.widget.enums.WidgetType;
import us.ixbebex.util.widget.model.properties.GroupProperties;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;
import us.ixbebex.util.widget.model.properties._WidgetPropertiesModel;

public class GroupWidgetBuilder<T extends  _AppPropertiesModel>
    extends _GroupWidgetBuilder<T, GroupProperties, GroupWidget<T>> {
  public GroupWidgetBuilder() {
    super(R.layout.widget_group);
  }

  @Override
  public String getType() {
    // The type key is the name of the enum constant, so this builder is registered as group.
    return WidgetType.group.name();
  }

  @Override
  public Class<GroupProperties> getWidgetPropertiesClass() {
    return GroupProperties.class;
  }

  @Override
  protected @IdRes int getGroupLayoutId() {
    return R.id.widget_group_linear_layout;
  }

  @Override
  protected _Widget<T,? extends _WidgetPropertiesModel, ? extends View> buildWidget(T appProperties,
                                             GroupProperties widgetProperties,
                                             ViewGroup view,
                                             List<_Widget<T,? extends _WidgetPropertiesModel,? extends View>> childWidgets) {
    // The cast requires the view to be a LinearLayout; any other ViewGroup throws
    // ClassCastException here.
    return new GroupWidget<>(appProperties,widgetProperties, (LinearLayout) view, childWidgets);
  }


}
