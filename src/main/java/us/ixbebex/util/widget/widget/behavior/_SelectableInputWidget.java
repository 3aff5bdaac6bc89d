/*
 * Input widget whose selection decides the action it reports. The current selection's action is
 * used, with the properties' default action as the fallback. The result action always comes from
 * the widget properties.
 */
package us.ixbebex.util.widget.widget.behavior;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import us.ixbebex.util.widget.model.properties.SelectableInputPropertiesModel;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;

public abstract class _SelectableInputWidget<T extends _AppPropertiesModel, U extends SelectableInputPropertiesModel, V extends View, W> extends _InputWidget<T, U, V, W> implements _ActionWidget {
    /**
     * Only stored and returned here; it is false until setChoiceAffectsNavigation is called.
     */
    private boolean mChoiceAffectsNavigation;

    public _SelectableInputWidget(
            @Nullable T appProperties,
            @NonNull U widgetProperties,
            @Nullable V view
    ) {
        super(appProperties, widgetProperties, view);
    }

    @Override
    public String getAction() {
        // getSelectedAction() may be called twice, so it should return the same value both times.
        return getSelectedAction() != null ?
            getSelectedAction() :
            getWidgetProperties().getDefaultAction();
    }

    @Override
    public String getResultAction() {
        return getWidgetProperties().getResultAction();
    }

    protected abstract String getSelectedAction();

    public boolean getChoiceAffectsNavigation() {
        return mChoiceAffectsNavigation;
    }

    public void setChoiceAffectsNavigation(boolean choiceAffectsNavigation) {
        mChoiceAffectsNavigation = choiceAffectsNavigation;
    }

}
