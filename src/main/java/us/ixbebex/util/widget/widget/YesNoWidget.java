/*
 * Shows yes and no as two plain Buttons and uses their pressed state as the stored answer instead
 * of a checked state. A click reports that button's answer and the matching choice's action to the
 * ActionPerformer at once. Half a second later it marks that button pressed and the other
 * released. Choices arrive through setChoices, which the builder calls, so labels and actions keep
 * their defaults until then.
 */
package us.ixbebex.util.widget.widget;

import android.view.View;
import android.widget.Button;

import java.util.List;

import us.ixbebex.util.widget.R;
import us.ixbebex.util.widget.model.properties.ChoiceProperties;
import us.ixbebex.util.widget.model.properties.ChoiceProperties.Choice;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;
import us.ixbebex.util.widget.widget.behavior._ActionWidget;
import us.ixbebex.util.widget.widget.behavior._SelectableInputWidget;

public class YesNoWidget<T extends _AppPropertiesModel> extends _SelectableInputWidget<T, ChoiceProperties, View, Boolean> {

    final private String TAG = YesNoWidget.class.getSimpleName();
    /**
     * Null until setChoices runs; index 0 is yes and index 1 is no.
     */
    private List<Choice> mChoices;
    private Button vYes;
    private Button vNo;

    public YesNoWidget(T appProperties, ChoiceProperties widgetProperties, View view) {
        super(appProperties, widgetProperties, view);

        vYes = view.findViewById(R.id.widget_yesno_yes);
        vNo = view.findViewById(R.id.widget_yesno_no);
    }

    @Override
    public void setupActionPerformer(_ActionWidget.ActionPerformer actionPerformer) {
        setupActionPerformer(vYes, actionPerformer);
        setupActionPerformer(vNo, actionPerformer);
    }

    @Override
    public Boolean getValue() {
        // Null when neither button is pressed. Only no pressed gives false, and yes pressed gives
        // true, also when both are pressed.
        if (!vYes.isPressed() && !vNo.isPressed()) {
            return null;
        }
        return vYes.isPressed() || !vNo.isPressed();
    }

    @Override
    public String getValueAsString() {
        return String.valueOf(getValue());
    }

    /**
     * Presses one button and releases the other; for example, false presses no and releases yes.
     */
    @Override
    public void setValue(Boolean value) {
        (value ? vYes : vNo).setPressed(true);
        (!value ? vYes : vNo).setPressed(false);
    }

    @Override
    public void setValueFromString(String valueAsString) {
        if ("null".equals(valueAsString)) {
            return; // left unanswered: getValueAsString gave "null"
        }
        // Any string except a case-insensitive "true" parses to false and presses no.
        setValue(Boolean.parseBoolean(valueAsString));
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        vYes.setEnabled(isEnabled);
        vNo.setEnabled(isEnabled);
    }

    @Override
    public String getSelectedAction() {
        // Uses the same mapping as the click handler, yes to 0 and no to 1, and a null choice
        // entry gives null.
        if ((getValue() == null) || (mChoices == null) || (mChoices.size() < 2)) {
            return null;
        }
        Choice choice = getValue() ? mChoices.get(0) : mChoices.get(1);
        return (choice == null) ? null : choice.getAction();
    }

    public void setChoices(List<Choice> choices) {
        mChoices = choices;
        // With fewer than two choices the list is still stored and the labels stay, and
        // getSelectedAction then returns null.
        if ((choices == null) || (choices.size() < 2)) {
            return;
        }
        Choice choice0 = choices.get(0);
        Choice choice1 = choices.get(1);
        vYes.setText((choice0.getText() != null) ? choice0.getText() : vYes.getText());
        vNo.setText((choice1.getText() != null) ? choice1.getText() : vNo.getText());
    }

    private void setupActionPerformer(final Button button, final _ActionWidget.ActionPerformer actionPerformer) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The delayed press runs even when no performer is set, so every click records its
                // answer.
                button.postDelayed(new Runnable() {
                    @Override public void run() {
                        button.setPressed(true);
                        (button == vYes ? vNo : vYes).setPressed(false);
                    }
                }, 500L);
                if (actionPerformer == null) {
                    return;
                }
                // With fewer than two choices the action is null, but the answer is still sent.
                Choice choice = ((mChoices == null) || (mChoices.size() < 2)) ? null : (button == vYes) ? mChoices.get(0) : mChoices.get(1);
                // the pressed state shows the answer only after the click: the action takes the button's own
                actionPerformer.doAction(((choice == null) ? null : choice.getAction()),
                        String.valueOf(button == vYes), getResultAction());
            }
        });
    }
}
