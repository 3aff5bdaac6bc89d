/*
 * Input widget whose value is a Bitmap taken from its LinearLayout, with its action names read
 * from SignProperties. It ignores any action performer and reads its value only from what the view
 * has cached.
 */
package us.ixbebex.util.widget.widget;

import android.graphics.Bitmap;
import android.widget.LinearLayout;

import us.ixbebex.util.widget.model.properties.SignProperties;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;
import us.ixbebex.util.widget.widget.behavior._ActionWidget;
import us.ixbebex.util.widget.widget.behavior._InputWidget;

public class SignWidget<T extends _AppPropertiesModel> extends _InputWidget<T, SignProperties, LinearLayout, Bitmap>
implements _ActionWidget {

    public SignWidget(T appProperties, SignProperties widgetProperties, LinearLayout view) {
        super(appProperties, widgetProperties, view);
    }

    @Override
    public String getAction() {
        // Both action names come straight from the properties, and the default action serves as
        // this widget's action.
        return getWidgetProperties().getDefaultAction();
    }

    @Override
    public String getResultAction() {
        return getWidgetProperties().getResultAction();
    }

    @Override
    public void setupActionPerformer( ActionPerformer actionPerformer) {}


    @Override
    public Bitmap getValue() {
        // The value is the view's drawing cache bitmap, not any signature stored elsewhere.
        return getView().getDrawingCache();
    }

    @Override
    public String getValueAsString() {
        return null;
    }

    @Override
    public void setValue(Bitmap value) {

    }

    @Override
    public void setValueFromString(String value) {

    }

    @Override
    public void setEnabled(boolean enabled) {

    }
}
