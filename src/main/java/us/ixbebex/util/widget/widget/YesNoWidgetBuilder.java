/*
 * Registers the button-based yes/no widget under the yesno type with the widget_yesno layout. This
 * widget does not read choices in its constructor, so buildWidget passes them in after it is
 * built.
 */
package us.ixbebex.util.widget.widget;

import android.view.View;

import java.util.List;

import us.ixbebex.util.widget.BuildWidgetInfo;
import us.ixbebex.util.widget.R;
import us.ixbebex.util.widget.enums.WidgetType;
import us.ixbebex.util.widget.model.properties.ChoiceProperties;
import us.ixbebex.util.widget.model.properties.ChoiceProperties.Choice;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;

public class YesNoWidgetBuilder<T extends _AppPropertiesModel> extends _ViewWidgetBuilder<T, ChoiceProperties, YesNoWidget<T>> {
    public YesNoWidgetBuilder() {
        super(R.layout.widget_yesno);
    }

    @Override
    public String getType() {
        return WidgetType.yesno.name();
    }

    @Override
    public Class<ChoiceProperties> getWidgetPropertiesClass() {
        return ChoiceProperties.class;
    }

    @Override public YesNoWidget<T> buildWidget(T appProperties, ChoiceProperties widgetProperties, View view, BuildWidgetInfo<T> buildWidgetInfo) {
        YesNoWidget<T> widget = new YesNoWidget<>(appProperties, widgetProperties, view);
        List<Choice> choices = widgetProperties.getChoices();
        // Null choices skip setChoices, which leaves mChoices null and the labels from the layout.
        if (choices != null) {
            widget.setChoices(choices);
        }
        return widget;
    }
}
