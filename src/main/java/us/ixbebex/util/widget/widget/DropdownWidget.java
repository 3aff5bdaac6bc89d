/*
 * Choice widget over a spinner that has an extra empty item after the real choices. mSelectedIndex
 * follows the spinner position, and an index equal to the number of choices means nothing is
 * chosen. setValue maps a choice value to its position; getValue and getSelectedAction read the
 * value and the action of the current choice. When the user picks a different position, the
 * listener sends the widget's action with that choice's value to the performer.
 */
package us.ixbebex.util.widget.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import us.ixbebex.util.view.SpinnerNoDefault;
import us.ixbebex.util.widget.model.properties.ChoiceProperties;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;
import us.ixbebex.util.widget.widget.behavior._ActionWidget;
import us.ixbebex.util.widget.widget.behavior._ChoiceInputWidget;

public class DropdownWidget<T extends _AppPropertiesModel> extends _ChoiceInputWidget<T, SpinnerNoDefault, String> {

    /**
     * Positions 0 to size-1 name a choice and position size is the empty item; getCurrentChoice
     * gives null for any index at or beyond size.
     */
    private int mSelectedIndex = 0;
    private _ActionWidget.ActionPerformer mActionPerformer;

    public DropdownWidget(T appProperties, ChoiceProperties widgetProperties, SpinnerNoDefault view) {
        super(appProperties, widgetProperties, view);

        if (getChoices() != null) {
            mSelectedIndex = getChoices().size(); // the spinner's empty item: nothing chosen
        }
    }

    @Override
    protected void notifyChoicesChanged() {
        List<String> choiceLabels = new ArrayList<>();
        for (ChoiceProperties.Choice choice : getChoices()) {
            choiceLabels.add(choice.getText());
        }
        // Resets to the empty item because the new list may be shorter than the old one; with
        // three labels, for example, the index becomes 3.
        mSelectedIndex = choiceLabels.size();
        getView().updateWithAndNotify(choiceLabels);
    }

    @Override
    public void setupActionPerformer(_ActionWidget.ActionPerformer actionPerformer) {
        mActionPerformer = actionPerformer;
        // User selections update mSelectedIndex only once this listener is installed, so
        // selections made before setupActionPerformer are not tracked.
        getView().setOnItemSelectedListener(mOnItemSelectedListener);
    }

    @Override
    public String getValue() {
        return getCurrentChoice() == null ? null : getCurrentChoice().getValue();
    }

    @Override
    public String getValueAsString() {
        return getValue();
    }

    @Override
    public void setValue(String value) {
        ChoiceProperties.Choice selectedChoice = null;
        if (getChoices() != null) {
            // The first matching choice wins, so duplicate values resolve to the lowest index;
            // TextUtils.equals treats two nulls as equal, so a null value matches a choice whose
            // value is null.
            for (int i = 0; i < getChoices().size(); i++) {
                ChoiceProperties.Choice choice = getChoices().get(i);
                if (TextUtils.equals(choice.getValue(), value)) {
                    mSelectedIndex = i;
                    getView().setSelection(i);
                    selectedChoice = choice;
                    break;
                }
            }
        }

        if (selectedChoice == null) {
            // With no match the spinner shows the empty item; with no choice list the index falls
            // to 0.
            mSelectedIndex = (getChoices() == null) ? 0 : getChoices().size();
            getView().setNoValue();
        }
    }

    @Override
    public void setValueFromString(String value) {
        setValue(value);
    }

    @Override
    public void setEnabled(boolean enabled) {
        getView().setEnabled(enabled);
    }

    @Override
    public String getSelectedAction() {
        return getCurrentChoice() == null ? null : getCurrentChoice().getAction();
    }

    private ChoiceProperties.Choice getCurrentChoice() {
        // With three choices, for example, index 3 (the empty item) returns null, and so does any
        // larger index.
        return getChoices().size() > mSelectedIndex ? getChoices().get(mSelectedIndex) : null;
    }

    private AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // Repeating the current position is ignored, and setValue updates mSelectedIndex
            // before it calls setSelection, so a programmatic selection does not fire an action.
            if (position != mSelectedIndex) {
                mSelectedIndex = position;

                // Picking the empty item (position equal to size) still records the index but
                // sends no action.
                if (getChoices().size() >= position + 1) {
                    ChoiceProperties.Choice choice = getChoices().get(position);
                    if (mActionPerformer != null) {

                        // Sends the widget-level getAction, not the picked choice's own action
                        // that getSelectedAction returns.
                        mActionPerformer.doAction(
                                getAction(),
                                choice.getValue(),
                                getResultAction()
                        );
                    }
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            // Do nothing
        }
    };
}
