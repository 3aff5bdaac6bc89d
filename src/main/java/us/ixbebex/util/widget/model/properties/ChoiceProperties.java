/*
 * Gson-read settings of a widget with a fixed set of choices. Each Choice carries a value, a
 * display text and an action name, on top of the inherited action pair.
 */
package us.ixbebex.util.widget.model.properties;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import us.ixbebex.util.widget.model.properties.behavior._TextProperties;

public class ChoiceProperties extends SelectableInputPropertiesModel {
    @SerializedName("choices")
    private List<Choice> mChoices;

    public List<Choice> getChoices() {
        return mChoices;
    }

    /**
     * Collects each choice's text in list order. A missing "choices" key gives an empty list, not
     * null, and a choice without text adds a null entry.
     */
    public List<String> getChoiceLabels() {
        List<String> labels = new ArrayList<>();
        if (mChoices != null) {
            for (Choice choice : mChoices) {
                labels.add(choice.getText());
            }
        }
        return labels;
    }

    public static class Choice implements _TextProperties {
        @SerializedName("value")
        private String mValue;

        @SerializedName("text")
        private String mText;

        @SerializedName("action")
        private String mAction;

        public String getValue() {
            return mValue;
        }

        @Override
        public String getText() {
            return mText;
        }

        public String getAction() {
            return mAction;
        }
    }
}
