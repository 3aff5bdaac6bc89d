/*
 * Legacy builder for the multiline_textbox type that reuses the edit-text build but always asks
 * for three lines.
 */
package us.ixbebex.util.widget.widget;

import android.view.View;

import us.ixbebex.util.widget.BuildWidgetInfo;
import us.ixbebex.util.widget.enums.WidgetType;
import us.ixbebex.util.widget.model.properties.EditTextProperties;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;

@Deprecated
public class EditTextMultiLineWidgetBuilder<T extends _AppPropertiesModel> extends EditTextWidgetBuilder<T> {

    @Override
    public String getType() {
        return WidgetType.multiline_textbox.name();
    }

    @Override
    public EditTextWidget<T> buildWidget(T appProperties, EditTextProperties widgetProperties, View view, BuildWidgetInfo<T> buildWidgetInfo) {
        // This changes the properties object passed in; a set line count makes the parent builder
        // call setLines and turn off single-line mode, whatever multiLine says.
        widgetProperties.setNumLines(3);
        return super.buildWidget(appProperties, widgetProperties, view, buildWidgetInfo);
    }
}
