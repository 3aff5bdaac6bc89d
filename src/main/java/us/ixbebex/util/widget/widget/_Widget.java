/*
 * Holds a widget's app properties, its own properties and its view, which are fixed at
 * construction and offered through getters only; findWidgetByName searches a list by each widget's
 * property name.
 */
package us.ixbebex.util.widget.widget;

import android.text.TextUtils;
import android.view.View;

import java.util.List;

import us.ixbebex.util.widget.model.properties._AppPropertiesModel;
import us.ixbebex.util.widget.model.properties._WidgetPropertiesModel;

abstract public class _Widget<T extends _AppPropertiesModel, U extends _WidgetPropertiesModel, V extends View> {

    private T      mAppProperties;
    private U      mWidgetProperties;
    private V      mView;

    public _Widget(T appProperties, U widgetProperties, V view) {
        mAppProperties     = appProperties;
        mWidgetProperties  = widgetProperties;
        mView = view;
    }

    public T getAppProperties() {
        return mAppProperties;
    }


    public U getWidgetProperties() {
        return mWidgetProperties;
    }

    public V getView() {
        return mView;
    }

    /**
     * Defaults to true, and subclasses override it to opt out.
     */
    public boolean isScrollable() { return true; }

    /**
     * Returns the first match in list order, or null if none matches; TextUtils.equals treats two
     * nulls as equal, so a null name matches a widget whose name is null.
     */
    static public _Widget findWidgetByName(List<_Widget> widgets, String name) {
        for (_Widget widget : widgets) {
            if (TextUtils.equals(widget.getWidgetProperties().getName(), name)) {
                return widget;
            }
        }
        return null;
    }
}
