/*
 * Wraps a RadioGroup of two buttons as a three-state Boolean input: yes, no, or null when neither
 * is checked. Labels and actions come from the first two ChoiceProperties choices, the first for
 * yes and the second for no. With fewer than two choices the layout's labels stay and no action is
 * chosen. Each change of the checked button reports the current value as a string to the
 * ActionPerformer.
 */
package us.ixbebex.util.widget.widget;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

import us.ixbebex.util.widget.R;
import us.ixbebex.util.widget.model.properties.ChoiceProperties;
import us.ixbebex.util.widget.model.properties.ChoiceProperties.Choice;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;
import us.ixbebex.util.widget.widget.behavior._ActionWidget;
import us.ixbebex.util.widget.widget.behavior._SelectableInputWidget;

public class YesNoRadioWidget<T extends _AppPropertiesModel>  extends _SelectableInputWidget<T, ChoiceProperties, View, Boolean> {

    private RadioButton vYes;
    private RadioButton vNo;

    public YesNoRadioWidget(T appProperties, ChoiceProperties widgetProperties, View view) {
        super(appProperties, widgetProperties, view);
        vYes = view.findViewById(R.id.widget_yes_no_radio_yes);
        vNo = view.findViewById(R.id.widget_yes_no_radio_no);
        List<Choice> choices = widgetProperties.getChoices();
        // Labels are replaced only when at least two choices exist, and a choice with null text
        // keeps the layout's label.
        if ((choices != null) && (choices.size() >= 2)) {
            vYes.setText((choices.get(0).getText() != null) ? choices.get(0).getText() : vYes.getText());
            vNo.setText((choices.get(1).getText() != null) ? choices.get(1).getText() : vNo.getText());
        }
    }

    @Override
    public void setupActionPerformer(final _ActionWidget.ActionPerformer actionPerformer) {
        ((RadioGroup) getView()).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Fires on every change of the checked button, and a null performer just ignores
                // it.
                if (actionPerformer != null) {
                    actionPerformer.doAction(getAction(), getValueAsString(), getResultAction());
                }
            }
        });
    }

    @Override
    public Boolean getValue() {
        if (!vYes.isChecked() && !vNo.isChecked()) {
            return null;
        }
        // Radio buttons in a group are exclusive, so a checked yes means true and a checked no
        // means false.
        return vYes.isChecked();
    }

    @Override
    public String getValueAsString() {
        // An unanswered question gives the string "null" through String.valueOf.
        return String.valueOf(getValue());
    }

    /**
     * Checking one button lets the RadioGroup uncheck the other one.
     */
    @Override
    public void setValue(Boolean value) {
        (value ? vYes : vNo).setChecked(true);
    }

    @Override
    public void setValueFromString(String valueAsString) {
        if ("null".equals(valueAsString)) {
            return; // left unanswered: getValueAsString gave "null"
        }
        // Any string except a case-insensitive "true" parses to false, so for example "yes" checks
        // the no button.
        setValue(Boolean.parseBoolean(valueAsString));
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        vYes.setEnabled(isEnabled);
        vNo.setEnabled(isEnabled);
    }

    @Override
    protected String getSelectedAction() {
        List<Choice> choices = getWidgetProperties().getChoices();
        // Maps yes to choice 0 and no to choice 1; for example, no checked with choices [A, B]
        // returns B's action.
        if ((getValue() == null) || (choices == null) || (choices.size() < 2)) {
            return null;
        }
        return choices.get(getValue() ? 0 : 1).getAction();
    }
}
