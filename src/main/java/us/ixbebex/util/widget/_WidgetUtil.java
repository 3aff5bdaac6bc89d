/*
 * Keeps a registry of widget builders, one per type string, and turns WidgetModel lists into
 * widgets. The constructor seeds the built-in builders and then merges any custom ones, which
 * replace built-ins of the same type. buildWidgets matches each model to a builder by type and
 * builds the widget. It then hands the widget to the optional processor along with the model's app
 * and widget properties, and collects the result. buildAndAddWidgets runs that and then appends
 * each widget's view to the parent, separated by Space views.
 */
package us.ixbebex.util.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.ixbebex.util.widget.model.WidgetModel;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;
import us.ixbebex.util.widget.model.properties._WidgetPropertiesModel;
import us.ixbebex.util.widget.widget.AlignLastToBottomWidgetBuilder;
import us.ixbebex.util.widget.widget.BrowserWidgetBuilder;
import us.ixbebex.util.widget.widget.ButtonWidgetBuilder;
import us.ixbebex.util.widget.widget.CheckBoxWidgetBuilder;
import us.ixbebex.util.widget.widget.ChoiceListWidgetBuilder;
import us.ixbebex.util.widget.widget.DatePickerWidgetBuilder;
import us.ixbebex.util.widget.widget.DateTimePickerPopupWidgetBuilder;
import us.ixbebex.util.widget.widget.DateTimePickerWidgetBuilder;
import us.ixbebex.util.widget.widget.DropdownWidgetBuilder;
import us.ixbebex.util.widget.widget.EditTextMultiLineWidgetBuilder;
import us.ixbebex.util.widget.widget.EditTextSingleLineWidgetBuilder;
import us.ixbebex.util.widget.widget.EditTextWidgetBuilder;
import us.ixbebex.util.widget.widget.GroupWidgetBuilder;
import us.ixbebex.util.widget.widget.ScrollerWidgetBuilder;
import us.ixbebex.util.widget.widget.SignatureWidgetBuilder;
import us.ixbebex.util.widget.widget.TextWidgetBuilder;
import us.ixbebex.util.widget.widget.TimePickerWidgetBuilder;
import us.ixbebex.util.widget.widget.VideoPlayerWidgetBuilder;
import us.ixbebex.util.widget.widget.YesNoRadioWidgetBuilder;
import us.ixbebex.util.widget.widget.YesNoWidgetBuilder;
import us.ixbebex.util.widget.widget._Widget;
import us.ixbebex.util.widget.widget._WidgetBuilder;

@SuppressWarnings("WeakerAccess")
public abstract class _WidgetUtil<T extends _AppPropertiesModel> {

    /*
      Privates
     */
    private List<_WidgetBuilder<T, ?, ?>> mBuilders;


    /*
      Constructors
     */
    // If this constructor is called, elements from the "widgetBuilders" list would COMPLETELY REPLACE the built in widget builders of the same type
    public _WidgetUtil(List<? extends _WidgetBuilder<T, ? extends _WidgetPropertiesModel, ? extends _Widget>> widgetBuilders) {
        // A null list leaves only the built-in builders. Any list is merged through addBuilders,
        // so a custom builder whose getType() matches a built-in overrides it.
        initialize(widgetBuilders);
    }


    /*
      Public Methods
     */

    /**
     * This method will add the widget builders to the global list of builders this _WidgetUtil has.<br/>
     * If this method is called, elements from the "widgetBuilders" list would COMPLETELY REPLACE the builders on the global list that they have the same
     * type as.
     */
    public void addBuilders(List<? extends _WidgetBuilder<T, ? extends _WidgetPropertiesModel, ? extends _Widget>> widgetBuilders) {
        // Put builders in a map by type
        Map<String, _WidgetBuilder<T, ?, ?>> widgetBuilderMap = new HashMap<>();

        // Put in current builders first
        for (_WidgetBuilder<T, ?, ?> builder : mBuilders) {
            // Keying the map by type collapses any existing builders that share a type, so
            // afterwards mBuilders holds at most one builder per type.
            widgetBuilderMap.put(builder.getType(), builder);
        }

        // Put in new builders second
        for (_WidgetBuilder<T, ?, ?> builder : widgetBuilders) {
            // These puts overwrite entries from the first loop, so a new builder wins over an
            // existing one of the same type. Within widgetBuilders, the last builder of a repeated
            // type wins. The resulting list follows HashMap iteration order, not the order
            // builders were given.
            widgetBuilderMap.put(builder.getType(), builder);
        }

        // Set the builders to this map's values
        mBuilders = new ArrayList<>(widgetBuilderMap.values());
    }


    /**
     * Linear scan that returns the first builder whose type equals the model's type, or null when
     * none matches. TextUtils.equals treats two null types as equal.
     */
    public _WidgetBuilder<T, ?, ?> getBuilder(WidgetModel widgetModel) {
        _WidgetBuilder<T, ?, ?> widgetBuilder = null;

        // Go through all the builders and get the one that matches the type given
        for (_WidgetBuilder<T, ?, ?> builder : mBuilders) {
            if (TextUtils.equals(builder.getType(), widgetModel.getType())) {
                widgetBuilder = builder;
                break;
            }
        }

        return widgetBuilder;
    }


    /**
     * buildWidgets will build the widgets from the widgetModels and return them, but will not add them into the parentView.
     */
    public List<_Widget<T, ?, ?>> buildWidgets(List<? extends WidgetModel> widgetModels, ViewGroup parentView, BuildWidgetInfo<T> buildWidgetInfo) {
        // Set BuildWidgetInfo's WidgetUtil
        buildWidgetInfo.setWidgetUtil(this);

        // Go through all the widgetModels and build the widgets
        List<_Widget<T, ?, ?>> widgetList = new ArrayList<>();

        // Models whose type has no builder are skipped silently, so the returned list can be
        // shorter than widgetModels and its indexes need not line up with them.
        for (WidgetModel widgetModel : widgetModels) {
            // Get the builder and build the widget
            _WidgetBuilder<T, ?, ?> builder = getBuilder(widgetModel);

            if (builder != null) {
                // The widget is built against parentView but not added to it here. Builders can
                // reach this util through buildWidgetInfo.getWidgetUtil(), set just above.
                _Widget<T, ?, ?> widget = builder.buildWidget(widgetModel, parentView, buildWidgetInfo);

                // Process the widget with the WidgetProcessor if it is provided
                if (buildWidgetInfo.getWidgetProcessor() != null) {
                    // App properties are read as the info's app-properties class, and widget
                    // properties as the matched builder's own properties class.
                    buildWidgetInfo.getWidgetProcessor().processWidget(
                        widget,
                        parentView,
                        widgetModel.getAppProperties(buildWidgetInfo.getAppPropertiesClass()),
                        widgetModel.getWidgetProperties(builder.getWidgetPropertiesClass())
                    );
                }

                // The result is added even if the builder returned null. buildAndAddWidgets skips
                // such entries at its null check.
                widgetList.add(widget);
            }
        }

        return widgetList;
    }


    /**
     * buildAndAddWidgets will build the widgets from the widgetModels and add them into the parentView.
     */
    public List<_Widget<T, ?, ?>> buildAndAddWidgets(List<? extends WidgetModel> widgetModels, ViewGroup parentView, BuildWidgetInfo<T> buildWidgetInfo) {
        List<_Widget<T, ?, ?>> widgetList = buildWidgets(widgetModels, parentView, buildWidgetInfo);
        Context                context    = parentView.getContext();

        // Go through all the widgets and add them into the parent view
        for (_Widget<T, ?, ?> widget : widgetList) {
            if (widget != null) {
                View widgetView = widget.getView();

                // Add spacer first if applicable
                if (parentView.getChildCount() > 0) {
                    // A spacer precedes a widget only when the parent already has children. For
                    // three widgets added to an empty parent, the children become widget, space,
                    // widget, space, widget, which is five views. If the parent already had
                    // children, the first widget gets a spacer too.
                    Space space = new Space(context);
                    // Width wraps content and height is widgetSpacing in pixels, so the gap is
                    // vertical only.
                    space.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, buildWidgetInfo.getWidgetSpacing()));
                    parentView.addView(space);
                }

                parentView.addView(widgetView);
            }
        }

        // This is the same list buildWidgets produced, including any null entries, whose views
        // were not added.
        return widgetList;
    }


    /*
      Private Methods
     */
    private void initialize(List<? extends _WidgetBuilder<T, ? extends _WidgetPropertiesModel, ? extends _Widget>> widgetBuilders) {
        // Create a mutable list of widgetBuilders
        mBuilders = new ArrayList<>(Arrays.asList(
            new AlignLastToBottomWidgetBuilder<>(),
            new BrowserWidgetBuilder<>(),
            new ButtonWidgetBuilder<>(),
            new CheckBoxWidgetBuilder<>(),
            new ChoiceListWidgetBuilder<>(),
            new DatePickerWidgetBuilder<>(),
            new DateTimePickerWidgetBuilder<>(),
            new DateTimePickerPopupWidgetBuilder<>(),
            new DropdownWidgetBuilder<>(),
            new EditTextSingleLineWidgetBuilder<>(),
            new EditTextMultiLineWidgetBuilder<>(),
            new EditTextWidgetBuilder<>(),
            new GroupWidgetBuilder<>(),
            new ScrollerWidgetBuilder<>(),
            new TextWidgetBuilder<>(),
            new TimePickerWidgetBuilder<>(),
            new VideoPlayerWidgetBuilder<>(),
            new SignatureWidgetBuilder<>(),
            new YesNoWidgetBuilder<>(),
            new YesNoRadioWidgetBuilder<>()
        ));

        // addBuilders is also public, so callers can merge more builders later under the same
        // replace-by-type rule.
        if (widgetBuilders != null) {
            // Add all the builders into the builders
            addBuilders(widgetBuilders);
        }
    }


    /*
      Inner Classes
     */
    public interface WidgetProcessor<T extends _AppPropertiesModel> {
        /**
         * Called once per built widget, after it is built and before buildAndAddWidgets adds its
         * view to the parent.
         */
        void processWidget(_Widget<T, ? extends _WidgetPropertiesModel, ? extends View> widget,
                           ViewGroup parentView,
                           T appProperties,
                           _WidgetPropertiesModel widgetProperties);
    }
}
