/*
 * Carries everything a widget build needs: the app-properties class, spacing, activity, fragment
 * manager and an optional processor. The same instance is passed to each builder and processor.
 * All fields are set once in the constructor except the widget util, which
 * _WidgetUtil.buildWidgets fills in with itself. Until a build has run, getWidgetUtil returns
 * null.
 */
package us.ixbebex.util.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;

import us.ixbebex.util.widget.model.properties._AppPropertiesModel;

public class BuildWidgetInfo<T extends _AppPropertiesModel> {
    private Class<T>                            mAppPropertiesClass;
    /**
     * buildAndAddWidgets uses this as the height in pixels of the Space inserted between widgets.
     */
    private int                                 mWidgetSpacing;
    private Activity                            mActivity;
    private FragmentManager                     mFragmentManager;
    private _WidgetUtil<T>                      mWidgetUtil;
    /**
     * May be null, in which case buildWidgets skips processing entirely.
     */
    private _WidgetUtil.WidgetProcessor<T>      mWidgetProcessor;


    public BuildWidgetInfo(Class<T> appPropertiesClass, int widgetSpacing, Activity activity, FragmentManager fragmentManager,
                           _WidgetUtil.WidgetProcessor<T> widgetProcessor) {
        mAppPropertiesClass = appPropertiesClass;
        mWidgetSpacing      = widgetSpacing;
        mActivity           = activity;
        mFragmentManager    = fragmentManager;
        mWidgetProcessor    = widgetProcessor;
    }


    public Class<T> getAppPropertiesClass() {
        return mAppPropertiesClass;
    }


    public int getWidgetSpacing() {
        return mWidgetSpacing;
    }


    public Activity getActivity() {
        return mActivity;
    }


    /**
     * Returns the same activity object, typed as Context.
     */
    public Context getContext() {
        return mActivity;
    }


    public FragmentManager getFragmentManager() {
        return mFragmentManager;
    }


    public _WidgetUtil<T> getWidgetUtil() {
        return mWidgetUtil;
    }


    public void setWidgetUtil(_WidgetUtil<T> widgetUtil) {
        mWidgetUtil = widgetUtil;
    }


    public _WidgetUtil.WidgetProcessor<T> getWidgetProcessor() {
        return mWidgetProcessor;
    }
}
