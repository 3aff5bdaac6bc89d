/*
 * Builds one journey page from its container's widgets inside a JourneyFragment. newInstance
 * stores only the container id and page index in the arguments; the container is looked up again
 * through the parent's ContainerStore. Each time the view is created, rebuild clears the page,
 * removes fragments hosted by old widgets, and builds the widgets through WidgetUtil; the
 * processor records each widget and renders it. rebuild then restores answers that the parent's
 * session holds for this index and container, asks subclasses for override choices, and routes
 * widget actions back to the parent. Subclasses supply the target view, clearing, rendering and
 * choice overrides.
 */
package us.ixbebex.util.journey.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.ixbebex.util.journey.JourneyConfig;
import us.ixbebex.util.journey.R;
import us.ixbebex.util.journey.model.journey.Container;
import us.ixbebex.util.journey.model.journey.JourneyAppProperties;
import us.ixbebex.util.journey.util.WidgetUtil;
import us.ixbebex.util.widget.BuildWidgetInfo;
import us.ixbebex.util.widget._WidgetUtil;
import us.ixbebex.util.widget.model.properties.ChoiceProperties;
import us.ixbebex.util.widget.model.properties._WidgetPropertiesModel;
import us.ixbebex.util.widget.widget._Widget;
import us.ixbebex.util.widget.widget.behavior._ActionWidget;
import us.ixbebex.util.widget.widget.behavior._ChoiceInputWidget;
import us.ixbebex.util.widget.widget.behavior._InputWidget;

/**
 * One page of a journey: builds its container's widgets, hands their actions to the
 * {@link JourneyFragment} that holds it, and gives their answers (meta_key -> value as text).
 */
public abstract class _NodeFragment extends Fragment {
    /**
     * Replaced by a new list on each rebuild and filled in build order by the widget processor;
     * getAnswers reads it.
     */
    private List<_Widget> mWidgets = new ArrayList<>();

    public static _NodeFragment newInstance(Container container, int index) {
        // The concrete subclass comes from the instantiator set on JourneyConfig; arguments
        // survive fragment recreation, so the page can always find its container and index again.
        _NodeFragment fragment = JourneyConfig.getInstance().getNodeFragmentInstantiator().newNodeFragment();
        Bundle args = new Bundle();
        args.putString(Arguments.containerId.name(), container.getId());
        args.putInt(Arguments.index.name(), index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, so a page coming back into the pager gets fresh widgets
        // with its saved answers.
        rebuild();
    }

    public String getContainerId() {
        return getArguments().getString(Arguments.containerId.name());
    }

    public Container getContainer() {
        return getJourneyFragment().getContainerStore().getContainer(getContainerId());
    }

    /**
     * The page's position in the pager path, which is also the index of its path item in the
     * parent's session.
     */
    public int getIndex() {
        return getArguments().getInt(Arguments.index.name());
    }

    public List<_Widget> getWidgets() {
        return mWidgets;
    }

    /**
     * The answers of this page: each input widget's value under its meta_key.
     */
    public Map<String, String> getAnswers() {
        // Widgets without a meta key, or that take no input, are left out; when two widgets share
        // a meta key, the later one's value wins.
        Map<String, String> answers = new HashMap<>();
        for (_Widget widget : mWidgets) {
            String metaKey = getMetaKey(widget);
            if (metaKey != null && widget instanceof _InputWidget) {
                answers.put(metaKey, ((_InputWidget) widget).getValueAsString());
            }
        }
        return answers;
    }

    private JourneyFragment getJourneyFragment() {
        // The page must be a child of a JourneyFragment; any other parent fails this cast.
        return (JourneyFragment) getParentFragment();
    }

    /**
     * The view the widgets are built into; a widget counts as top level only if its parent is this
     * view.
     */
    protected abstract ViewGroup getWidgetParentView();

    protected abstract void clear();

    protected abstract void renderWidget(_Widget widget, JourneyAppProperties appProperties,
                                         _WidgetPropertiesModel widgetProperties, boolean isTopLevel);

    /**
     * The callback may be given null, which keeps the choices the widget was built with.
     */
    protected abstract void getOverrideChoices(String keyName, OverrideChoicesCallback callback);

    /**
     * Builds the container's widgets again, wires their actions and puts back the answers given
     * before on this page.
     */
    protected void rebuild() {
        // Lets the subclass remove the views of the previous build before new ones are added.
        clear();
        // the fragments the old widgets hosted (a map picker's) go with them
        FragmentTransaction removal = getChildFragmentManager().beginTransaction();
        List<Fragment> hosted = getChildFragmentManager().getFragments();
        // The fragment list may be null or hold null slots; both are skipped.
        for (int i = 0; hosted != null && i < hosted.size(); i++) {
            if (hosted.get(i) != null) {
                removal.remove(hosted.get(i));
            }
        }
        // Committed at once so the old fragments are gone before the build below adds its own to
        // the same manager; allowing state loss keeps it from throwing after state is saved.
        removal.commitNowAllowingStateLoss();
        mWidgets = new ArrayList<>();
        final ViewGroup parent = getWidgetParentView();
        WidgetUtil.getInstance().buildWidgets(getContainer().getWidgetModels(), parent,
                new BuildWidgetInfo<>(JourneyAppProperties.class,
                        (int) getResources().getDimension(R.dimen.single_margin), getActivity(), getChildFragmentManager(),
                        new _WidgetUtil.WidgetProcessor<JourneyAppProperties>() {
                            @Override
                            public void processWidget(_Widget<JourneyAppProperties, ? extends _WidgetPropertiesModel, ? extends View> widget,
                                                      ViewGroup parentView, JourneyAppProperties appProperties,
                                                      _WidgetPropertiesModel widgetProperties) {
                                // Null widgets are neither kept nor rendered.
                                if (widget == null) {
                                    return;
                                }
                                mWidgets.add(widget);
                                // isTopLevel is true only for widgets placed directly in the
                                // page's own parent view, not in nested groups.
                                renderWidget(widget, appProperties, widgetProperties, parentView == parent);
                            }
                        }));

        // This is null unless the session's path item at this index holds the same container, so a
        // page reached by a new route starts empty.
        Map<String, String> answers = getJourneyFragment().getAnswers(getIndex(), getContainerId());
        for (_Widget widget : mWidgets) {
            final String metaKey = getMetaKey(widget);
            // Only choice widgets with a meta key ask for override choices, keyed by that meta
            // key.
            if (widget instanceof _ChoiceInputWidget && metaKey != null) {
                final _ChoiceInputWidget choiceWidget = (_ChoiceInputWidget) widget;
                getOverrideChoices(metaKey, new OverrideChoicesCallback() {
                    @Override
                    public void result(List<ChoiceProperties.Choice> choices) {
                        if (choices != null) {
                            choiceWidget.setChoices(choices);
                        }
                    }
                });
            }
            // A value is restored only for keys that were saved; for example, answers {age=42} set
            // the widget whose meta key is age to "42".
            if (widget instanceof _InputWidget && answers != null && answers.containsKey(metaKey)) {
                ((_InputWidget) widget).setValueFromString(answers.get(metaKey));
            }
            // Actions pass this page to the parent, which records its answers at getIndex() before
            // moving on.
            if (widget instanceof _ActionWidget) {
                ((_ActionWidget) widget).setupActionPerformer(new _ActionWidget.ActionPerformer() {
                    @Override
                    public void doAction(String action, String value, String resultAction) {
                        getJourneyFragment().performAction(action, value, resultAction, _NodeFragment.this);
                    }
                });
            }
        }
    }

    private static String getMetaKey(_Widget widget) {
        // A widget without app properties has no meta key, so it is left out of answers and
        // restoring.
        return widget.getAppProperties() != null ? widget.getAppProperties().getMetaKey() : null;
    }

    public interface OverrideChoicesCallback {
        void result(List<ChoiceProperties.Choice> choices);
    }

    private enum Arguments {
        containerId,
        index
    }
}
