/*
 * Widget that holds a list of child widgets sharing its app-properties type, alongside its own
 * properties and view. The list is kept as passed in, and getWidgets() returns that same
 * reference.
 */
package us.ixbebex.util.widget.widget.behavior;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.List;

import us.ixbebex.util.widget.model.properties._AppPropertiesModel;
import us.ixbebex.util.widget.model.properties._WidgetPropertiesModel;
import us.ixbebex.util.widget.widget._Widget;

public abstract class _GroupWidget<T extends _AppPropertiesModel, U extends _WidgetPropertiesModel, V extends View> extends _Widget<T, U, V> {
    /**
     * The same list object the caller passed, not a copy, so changes made through getWidgets() are
     * seen by everyone holding it.
     */
    private List<_Widget<T, ? extends _WidgetPropertiesModel, ? extends View>> mWidgets;

    public _GroupWidget(
            @Nullable T appProperties,
            @NonNull U widgetProperties,
            @Nullable V view,
            List<_Widget<T, ? extends _WidgetPropertiesModel, ? extends View>> widgets
    ) {
        super(appProperties, widgetProperties, view);
        mWidgets = widgets;
    }

    public List<_Widget<T, ? extends _WidgetPropertiesModel, ? extends View>> getWidgets() {
        return mWidgets;
    }
}
