/*
 * Declares the build step for widgets that wrap an existing view. The layout id goes up to
 * _WidgetBuilder, and each subclass returns a widget typed to its own properties class U.
 */
package us.ixbebex.util.widget.widget;

import android.support.annotation.LayoutRes;
import android.view.View;

import us.ixbebex.util.widget.BuildWidgetInfo;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;
import us.ixbebex.util.widget.model.properties._WidgetPropertiesModel;

/**
 * This extension of _WidgetBuilder builds _Widgets around a given android.view.View.
 */
public abstract class _ViewWidgetBuilder<T extends _AppPropertiesModel, U extends _WidgetPropertiesModel, V extends _Widget> extends _WidgetBuilder<T, U, V> {
    public _ViewWidgetBuilder(@LayoutRes int layoutId) { super(layoutId); }

    /**
     * Called with a view that already exists, such as one inflated from the builder's layout.
     */
    public abstract _Widget<T, U, ? extends View> buildWidget(T appProperties, U widgetProperties, View view, BuildWidgetInfo<T> buildWidgetInfo);
}
