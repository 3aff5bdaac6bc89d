/*
 * Wraps a ViewGroup and the child widgets built for it into one widget with GroupProperties. The
 * same child list goes to the base class and into a field, and getWidgets hands that list back.
 */
package us.ixbebex.util.widget.widget;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import us.ixbebex.util.widget.model.properties.GroupProperties;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;
import us.ixbebex.util.widget.model.properties._WidgetPropertiesModel;
import us.ixbebex.util.widget.widget.behavior._GroupWidget;

public class GroupWidget<T extends _AppPropertiesModel> extends _GroupWidget<T, GroupProperties, ViewGroup> {
  private List<_Widget<T,? extends _WidgetPropertiesModel,? extends View>> mWidgets;

  public GroupWidget( final T appProperties, GroupProperties groupProperties, ViewGroup view,
                     List<_Widget<T, ? extends _WidgetPropertiesModel, ? extends View>> childWidgets) {
    super( appProperties, groupProperties, view, childWidgets);
    mWidgets = childWidgets;
  }

  @Override
  public List<_Widget<T,? extends _WidgetPropertiesModel,? extends View>> getWidgets() {
    // Returns the list given to the constructor, not a copy, so a caller that edits it edits the
    // list this widget was built with.
    return mWidgets;
  }
}
