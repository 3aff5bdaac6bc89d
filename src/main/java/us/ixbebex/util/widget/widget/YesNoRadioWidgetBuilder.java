/*
 * Registers the radio yes/no widget under the yesno_radio type with the widget_yes_no_radio
 * layout, and wraps the given view in a YesNoRadioWidget.
 */
package us.ixbebex.util.widget.widget;

import android.view.View;

import us.ixbebex.util.widget.BuildWidgetInfo;
import us.ixbebex.util.widget.R;
import us.ixbebex.util.widget.enums.WidgetType;
import us.ixbebex.util.widget.model.properties.ChoiceProperties;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;

public class YesNoRadioWidgetBuilder<T extends _AppPropertiesModel> extends _ViewWidgetBuilder<T, ChoiceProperties, YesNoRadioWidget<T>> {

    public YesNoRadioWidgetBuilder() {
        super(R.layout.widget_yes_no_radio);
    }

    @Override public _Widget<T, ChoiceProperties, ? extends View> buildWidget(T appProperties, ChoiceProperties widgetProperties, View view, BuildWidgetInfo<T> buildWidgetInfo) {
        // Choices need no handling here, because the widget's constructor applies them itself.
        return new YesNoRadioWidget<>(appProperties, widgetProperties, view);
    }

    @Override public String getType() {
        // The type string is the enum constant's name.
        return WidgetType.yesno_radio.name();
    }

    @Override public Class<ChoiceProperties> getWidgetPropertiesClass() {
        return ChoiceProperties.class;
    }

}
