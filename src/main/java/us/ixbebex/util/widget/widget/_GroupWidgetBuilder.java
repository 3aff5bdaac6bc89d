/*
 * Builds a group in two steps. buildWidgets first builds every child described in the properties
 * into the container found in root, and then it passes those children to the subclass's
 * buildWidget, which makes the group widget itself. Subclasses supply only the container id and
 * that final step.
 */
package us.ixbebex.util.widget.widget;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import us.ixbebex.util.widget.BuildWidgetInfo;
import us.ixbebex.util.widget.model.properties.GroupProperties;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;
import us.ixbebex.util.widget.model.properties._WidgetPropertiesModel;

/**
 * This subclass of _WidgetBuilder builds widgets consisting of other widgets. The child widgets
 * described in the GroupProperties are built and added into the container identified by
 * getGroupLayoutId().
 */
public abstract class _GroupWidgetBuilder<T extends _AppPropertiesModel, U extends GroupProperties, V extends _Widget> extends _WidgetBuilder<T, U, V> {
    public _GroupWidgetBuilder(@LayoutRes int layoutId) {
        super(layoutId);
    }

    protected abstract @IdRes int getGroupLayoutId();

    public _Widget<T, ? extends _WidgetPropertiesModel, ? extends View> buildWidgets(T appProperties, GroupProperties widgetProperties, ViewGroup root, BuildWidgetInfo<T> buildWidgetInfo) {
        // getGroupLayoutId has to name a ViewGroup that can be found from root.
        ViewGroup groupLayout = root.findViewById(getGroupLayoutId());
        // The raw List cast changes only the static element type, so the children can be passed
        // on; no element is converted.
        List<_Widget<T, ? extends _WidgetPropertiesModel, ? extends View>> widgets =
                (List<_Widget<T, ? extends _WidgetPropertiesModel, ? extends View>>) (List)
                        buildWidgetInfo.getWidgetUtil().buildAndAddWidgets(widgetProperties.getWidgets(), groupLayout, buildWidgetInfo);
        // By the time the subclass receives them, the children are already added to groupLayout.
        return buildWidget(appProperties, widgetProperties, root, widgets);
    }

    protected abstract _Widget<T, ? extends _WidgetPropertiesModel, ? extends View> buildWidget(T appProperties, GroupProperties model, ViewGroup root, List<_Widget<T, ? extends _WidgetPropertiesModel, ? extends View>> widgets);
}
