/*
 * Renders a journey node by stacking its widgets vertically in a LinearLayout built in code, each
 * with an optional label and with fixed spacers between entries. renderWidget appends each
 * widget's entries to that layout. rebuild then places the whole layout in either the scrolling or
 * the non-scrolling container of the inflated layout, depending on whether every widget can
 * scroll. clear empties the layout so the next build starts fresh, and getOverrideChoices offers
 * no choices.
 */
package us.ixbebex.util.journey.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import us.ixbebex.util.journey.R;
import us.ixbebex.util.journey.model.journey.JourneyAppProperties;
import us.ixbebex.util.widget.model.properties._WidgetPropertiesModel;
import us.ixbebex.util.widget.widget._Widget;

public class DefaultNodeFragment extends _NodeFragment
{
    private final String TAG = DefaultNodeFragment.class.getSimpleName();
    /**
     * The two host containers from the inflated layout. Only one of them holds vLinearLayout at a
     * time.
     */
    private ViewGroup vWidgets;
    private ViewGroup vWidgetsScrollable;
    private LinearLayout vLinearLayout;

    @Override
    protected ViewGroup getWidgetParentView()
    {
        return vLinearLayout;
    }

    /**
     * Inflates the node layout and instantiates the {@link LinearLayout} that holds each {@link
     * us.ixbebex.util.widget.widget._Widget}; it is attached to the layout in {@link #rebuild}.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup viewGroup,
                             @Nullable Bundle savedInstanceState)
    {
        Log.d(TAG, "Default Node Fragment created");
        View view = inflater.inflate(R.layout.fragment_node, viewGroup, false);
        if (view != null)
        {
            vWidgets = (ViewGroup) view.findViewById(R.id.node_widgets);
            vWidgetsScrollable = (ViewGroup) view.findViewById(R.id.node_widgets_scrollable);
        }

        // Not attached to view right away, and proper added when all components are added
        vLinearLayout = new LinearLayout(getContext());
        vLinearLayout.setOrientation(LinearLayout.VERTICAL);
        return view;
    }

    /**
     * Clears all sub-views from the {@link LinearLayout} which stores the {@link
     * us.ixbebex.util.widget.widget._Widget} for this {@link DefaultNodeFragment}.
     *
     * @see _NodeFragment#rebuild()
     * @see #onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    protected void clear()
    {
        // Only the widget layout is emptied. It stays attached to whichever host holds it until
        // rebuild moves it.
        vLinearLayout.removeAllViews();
    }

    @Override
    protected void rebuild()
    {
        super.rebuild();

        // A single non-scrollable widget puts the whole node in the non-scrolling container. With
        // no widgets at all, the node counts as scrollable.
        boolean isScrollable = true;
        for (_Widget widget : getWidgets())
            if (!widget.isScrollable())
                isScrollable = false;

        // Both hosts come from onCreateView. Without them the layout is left unattached.
        if (vWidgets == null || vWidgetsScrollable == null)
            return;

        // A view can have only one parent, so both hosts are emptied before vLinearLayout is
        // added. Otherwise addView would throw when an earlier rebuild had already attached it.
        vWidgets.removeAllViews();
        vWidgetsScrollable.removeAllViews();
        (isScrollable ? vWidgetsScrollable : vWidgets).addView(vLinearLayout);
    }

    @Override
    protected void renderWidget(_Widget widget,
                              JourneyAppProperties appProperties,
                              _WidgetPropertiesModel widgetProperties,
                              boolean isTopLevelWidget)
    {
        // The check looks at what is already in the layout, so the first entry gets no spacer and
        // every later label or widget is preceded by one of single_margin height.
        if (vLinearLayout.getChildCount() > 0)
        {
            Space space = new Space(getContext());
            space.setLayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                               (int) getResources()
                                                       .getDimension(R.dimen.single_margin)));
            vLinearLayout.addView(space);
        }

        if (widgetProperties.getLabel() != null)
        {
            View labelLayout =
                    LayoutInflater.from(getContext())
                                  .inflate(R.layout.include_journey_item_label, vLinearLayout,
                                           false);
            TextView textView = (TextView) labelLayout.findViewById(R.id.journey_item_label);
            textView.setText(widgetProperties.getLabel());
            vLinearLayout.addView(labelLayout);
        }

        // Forces full width. Existing params keep their height, and a view without params gets
        // wrap_content height.
        ViewGroup.LayoutParams lp = widget.getView().getLayoutParams();
        if (lp != null)
        {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        else
        {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        widget.getView().setLayoutParams(lp);

        // Nested widgets still get their spacer, label and params here, but only top-level widget
        // views are added straight to the layout.
        if (isTopLevelWidget)
        {
            vLinearLayout.addView(widget.getView());
        }
    }

    @Override
    protected void getOverrideChoices(String keyName,
                                      _NodeFragment.OverrideChoicesCallback callback)
    {
        // Always answers at once with null, meaning no override choices.
        callback.result(null);
    }
}
