/*
 * Base for widgets that hold a user-editable value of type W. Subclasses expose it both typed and
 * as a string, and can switch input on or off.
 */
package us.ixbebex.util.widget.widget.behavior;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import us.ixbebex.util.widget.model.properties._AppPropertiesModel;
import us.ixbebex.util.widget.model.properties._WidgetPropertiesModel;
import us.ixbebex.util.widget.widget._Widget;

public abstract class _InputWidget<T extends _AppPropertiesModel, U extends _WidgetPropertiesModel, V extends View, W> extends _Widget<T, U, V> {

    public _InputWidget(
            @Nullable T appProperties,
            @NonNull U widgetProperties,
            @Nullable V view
    ) {
        super(appProperties, widgetProperties, view);
    }

    public abstract void setValue(W value);
    public abstract W getValue();

    /**
     * Counterpart of setValueFromString; the two string forms are meant to round-trip the value.
     */
    public abstract String getValueAsString();

    public abstract void setValueFromString(String json);

    public abstract void setEnabled(boolean enabled);
}
