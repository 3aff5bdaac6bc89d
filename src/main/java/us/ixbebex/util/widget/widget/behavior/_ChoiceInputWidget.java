/*
 * Selectable input widget whose options are a list of choices. The list is first taken from the
 * ChoiceProperties and can be replaced later. Subclasses read the list through getChoices() and
 * refresh their view in notifyChoicesChanged().
 */
package us.ixbebex.util.widget.widget.behavior;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import java.util.List;

import us.ixbebex.util.widget.model.properties.ChoiceProperties;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;

public abstract class _ChoiceInputWidget<T extends _AppPropertiesModel, V extends View, W> extends _SelectableInputWidget<T, ChoiceProperties, V, W> {
    private List<ChoiceProperties.Choice> mChoices;

    public _ChoiceInputWidget(
            @Nullable T appProperties,
            @NonNull ChoiceProperties widgetProperties,
            @Nullable V view
    ) {
        super(appProperties, widgetProperties, view);
        mChoices = widgetProperties.getChoices();
    }

    /**
     * Stores the list as given and logs each choice's value. It then calls notifyChoicesChanged()
     * so the subclass rebuilds its options. A null list throws NullPointerException in the loop
     * before anything is notified.
     */
    public void setChoices(List<ChoiceProperties.Choice> choices) {
        mChoices = choices;

        for (ChoiceProperties.Choice choice : choices) {
            Log.d("_ChoiceInputWidget", "value : " + choice.getValue());
        }

        notifyChoicesChanged();
    }

    protected List<ChoiceProperties.Choice> getChoices() {
        return mChoices;
    }

    protected abstract void notifyChoicesChanged();

}
