/*
 * Turns a WidgetModel into a widget by reading its app and widget properties, choosing a layout
 * and handing off to the concrete builder subtype. Group builders and view builders inflate the
 * chosen layout against the given root, and each then builds its widget from that view. Fragment
 * builders build without inflating anything. The layout can be switched per widget by a style
 * string in the widget properties, which names a layout resource derived from the constructor's
 * default layout. with() changes the layout used when no styled variant applies.
 */
package us.ixbebex.util.widget.widget;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import us.ixbebex.util.widget.BuildWidgetInfo;
import us.ixbebex.util.widget.model.WidgetModel;
import us.ixbebex.util.widget.model.properties.GroupProperties;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;
import us.ixbebex.util.widget.model.properties._WidgetPropertiesModel;

public abstract class _WidgetBuilder<T extends _AppPropertiesModel, U extends _WidgetPropertiesModel, V extends _Widget> {
    /**
     * Layout used when no styled variant is found; the constructor sets it and with() can replace
     * it.
     */
    @LayoutRes private int mLayoutResId;
    /**
     * Fixed at construction; only its resource entry name is used, as the base for styled layout
     * names.
     */
    @LayoutRes private int mDefaultLayoutResId;

    public _WidgetBuilder(@LayoutRes int layoutResId) {
        mDefaultLayoutResId = layoutResId;
        with(layoutResId);
    }

    public _WidgetBuilder<T, U, V> with(@LayoutRes int layoutResId) {
        mLayoutResId = layoutResId;
        return this;
    }

    /**
     * Subclasses can return false so that the style in the widget properties is ignored and only
     * the layout from the constructor or with() is used.
     */
    protected boolean getAllowJsonStyleOverriding() {
        return true;
    }

    /**
     * Example: a default layout named widget_button with style "red" looks up widget_button_red in
     * this package's layout resources. If that resource exists it wins, even over a layout set by
     * with(). If getIdentifier returns 0, or the style is null or empty, mLayoutResId is kept.
     */
    protected int getLayoutResId(_WidgetPropertiesModel widgetProperties, Context context) {
        int layoutResId = mLayoutResId;
        if (getAllowJsonStyleOverriding() && widgetProperties != null) {
            String style = widgetProperties.getStyle();
            if (!TextUtils.isEmpty(style)) {
                Resources resources = context.getResources();
                String layoutResIdBaseName = resources.getResourceEntryName(mDefaultLayoutResId);
                String styledLayoutResIdName = layoutResIdBaseName + "_" + style;
                final int styledLayoutResId = resources.getIdentifier(
                        styledLayoutResIdName,
                        "layout",
                        context.getPackageName()
                );
                if (styledLayoutResId != 0) {
                    layoutResId = styledLayoutResId;
                }
            }
        }

        return layoutResId;
    }

    /**
     *
     * @param widgetModel WidgetModel
     * @param root root ViewGroup for containing inflated widget view
     * @return _Widget
     */
    public _Widget<T, ? extends _WidgetPropertiesModel, ? extends View> buildWidget(
            WidgetModel widgetModel,
            ViewGroup root,
            BuildWidgetInfo<T> buildWidgetInfo) {
        T appProperties = widgetModel.getAppProperties(buildWidgetInfo.getAppPropertiesClass());
        U widgetProperties = widgetModel.getWidgetProperties(getWidgetPropertiesClass());

        final _Widget widget;
        // The order of checks sets the kind of build. Any builder that is neither a group nor a
        // view builder is cast to _FragmentWidgetBuilder, so every concrete builder must extend
        // one of the three.
        if (this instanceof _GroupWidgetBuilder)  {
            // attachToRoot is false, so root only supplies layout parameters and adding the view
            // to a parent is left to the caller.
            ViewGroup viewGroup = (ViewGroup) LayoutInflater
                    .from(root.getContext())
                    .inflate(
                            getLayoutResId(widgetProperties, buildWidgetInfo.getContext()),
                            root,
                            false
                    );
            // Group builders need their widget properties to be GroupProperties, or this cast
            // fails.
            widget = ((_GroupWidgetBuilder) this).buildWidgets(
                    appProperties,
                    (GroupProperties) widgetProperties,
                    viewGroup,
                    buildWidgetInfo);
        } else if (this instanceof _ViewWidgetBuilder) {
            final View view = LayoutInflater.from(root.getContext())
                    .inflate(
                            getLayoutResId(widgetProperties, buildWidgetInfo.getContext()),
                            root,
                            false
                    );
            widget = ((_ViewWidgetBuilder)this)
                    .buildWidget(
                            appProperties,
                            widgetProperties,
                            view,
                            buildWidgetInfo
                    );
        } else {
            widget = ((_FragmentWidgetBuilder)this)
                    .buildWidget(appProperties, widgetProperties, buildWidgetInfo);
        }

        return widget;
    }

    public abstract String getType();
    public abstract Class<U> getWidgetPropertiesClass();
}
