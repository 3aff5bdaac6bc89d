/*
 * Builds the standard text field for a journey question and pre-fills contact questions from the
 * user's saved profile preferences. The question's meta key chooses phone, email or name, and any
 * other key leaves the field with a null value.
 */
package us.ixbebex.selmenex.rule.widget;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import us.ixbebex.selmenex.shared.preferences.PreferenceKeys;
import us.ixbebex.util.journey.model.journey.JourneyAppProperties;
import us.ixbebex.util.widget.BuildWidgetInfo;
import us.ixbebex.util.widget.model.properties.EditTextProperties;
import us.ixbebex.util.widget.widget.EditTextWidget;
import us.ixbebex.util.widget.widget.EditTextWidgetBuilder;

public class BystanderEditTextWidgetBuilder extends EditTextWidgetBuilder<JourneyAppProperties> {

    @Override
    public EditTextWidget<JourneyAppProperties> buildWidget(JourneyAppProperties question, EditTextProperties properties,
                                                            View viewGroup, BuildWidgetInfo<JourneyAppProperties> buildWidgetInfo) {
        EditTextWidget<JourneyAppProperties> returnView = super.buildWidget(question, properties, viewGroup, buildWidgetInfo);

        SharedPreferences settings = null;
        String value = null;
        // A switch on a String throws NullPointerException when getMetaKey() returns null. Keys
        // that match no case keep value as null, and that null is still passed to setValue.
        switch (question.getMetaKey()) {
            case "contact_phone":
                value = getSpecialValue(viewGroup, PreferenceKeys.PHONE_NUMBER, settings);
                break;
            case "contact_email":
                value = getSpecialValue(viewGroup, PreferenceKeys.EMAIL_ADDRESS, settings);
                break;
            case "contact_name":
                value = getSpecialValue(viewGroup, PreferenceKeys.USER_NAME, settings);
                break;
        }
        returnView.setValue(value);

        return returnView;    }

    /**
     * Reads the default shared preferences of the view's context, keyed by the enum's string form,
     * and returns null when nothing is saved under that key.
     */
    private String getSpecialValue(View viewGroup, PreferenceKeys key, SharedPreferences settings) {
        if (settings == null)
            settings = PreferenceManager.getDefaultSharedPreferences(viewGroup.getContext());

        return settings.getString(key + "", null);
    }



}
