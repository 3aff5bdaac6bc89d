/*
 * Builds dropdown widgets over a SpinnerNoDefault, registered under the dropdown type. By default
 * it uses the widget_dropdown layout and the platform's simple spinner item layouts, and with()
 * lets the caller replace all three layouts. buildWidget loads the choice labels and item layouts
 * into the spinner before wrapping it in the widget.
 */
package us.ixbebex.util.widget.widget;

import android.support.annotation.LayoutRes;
import android.view.View;

import us.ixbebex.util.view.SpinnerNoDefault;
import us.ixbebex.util.widget.BuildWidgetInfo;
import us.ixbebex.util.widget.R;
import us.ixbebex.util.widget.enums.WidgetType;
import us.ixbebex.util.widget.model.properties.ChoiceProperties;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;

public class DropdownWidgetBuilder<T extends _AppPropertiesModel> extends _ViewWidgetBuilder<T, ChoiceProperties, DropdownWidget<T>> {

    /**
     * Platform defaults for the closed and open spinner rows; with() replaces both.
     */
    private int mItemResId = android.R.layout.simple_spinner_item;
    private int mDropdownItemResId = android.R.layout.simple_spinner_dropdown_item;

    public DropdownWidgetBuilder() {
        super(R.layout.widget_dropdown);
    }

    @Override
    public String getType() {
        return WidgetType.dropdown.name();
    }

    @Override
    public Class<ChoiceProperties> getWidgetPropertiesClass() {
        return ChoiceProperties.class;
    }

    /**
     * Returns this for chaining; it changes the builder's layouts only for widgets built
     * afterwards.
     */
    public DropdownWidgetBuilder with(
            @LayoutRes int resId,
            @LayoutRes int itemResId,
            @LayoutRes int dropdownItemResId
    ) {
        super.with(resId);

        mItemResId = itemResId;
        mDropdownItemResId = dropdownItemResId;

        return this;
    }

    @Override
    public DropdownWidget<T> buildWidget(
            T appProperties,
            ChoiceProperties widgetProperties,
            View view,
            BuildWidgetInfo<T> buildWidgetInfo
    ) {
        // The inflated root must be a SpinnerNoDefault, or this cast throws ClassCastException.
        SpinnerNoDefault spinner = (SpinnerNoDefault) view;
        // The labels come from the properties once, here; a later change to the choices goes
        // through the widget's notifyChoicesChanged.
        spinner.initialize(widgetProperties.getChoiceLabels(), mItemResId, mDropdownItemResId);

        return new DropdownWidget<>(
                appProperties,
                widgetProperties,
                spinner
        );
    }
}
