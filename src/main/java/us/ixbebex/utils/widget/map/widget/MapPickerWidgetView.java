/*
 * A frame that gets a generated id in its constructor, so initialize can place a new
 * MapPickerWidgetFragment into it through the given FragmentManager. getFragment returns null
 * until initialize runs.
 */
package us.ixbebex.utils.widget.map.widget;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v4.app.FragmentManager;
import android.widget.FrameLayout;

import us.ixbebex.utils.widget.map.fragment.MapPickerWidgetFragment;

/**
 * The map picker widget's view: a container that hosts a MapPickerWidgetFragment.
 */
public class MapPickerWidgetView extends FrameLayout {
    private MapPickerWidgetFragment mFragment;

    public MapPickerWidgetView(Context context) {
        super(context);
        setId(generateViewId());
    }

    public void initialize(@LayoutRes int fragmentLayoutResId, Double latitude, Double longitude, Float zoom, FragmentManager fragmentManager) {
        mFragment = MapPickerWidgetFragment.newInstance(fragmentLayoutResId, latitude, longitude, zoom);
        // commit is asynchronous, so the fragment is not attached right after this call; by then
        // this view must be in the hierarchy the manager serves.
        fragmentManager.beginTransaction().replace(getId(), mFragment).commit();
    }

    public MapPickerWidgetFragment getFragment() {
        return mFragment;
    }
}
