/*
 * Text input whose value is the EditText's current text. Both its action and its result action
 * come straight from the properties. When the keyboard fires an editor action and the widget has a
 * non-empty action, it sends that action with the text to the performer.
 */
package us.ixbebex.util.widget.widget;

import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import us.ixbebex.util.widget.model.properties.EditTextProperties;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;
import us.ixbebex.util.widget.widget.behavior._ActionWidget;
import us.ixbebex.util.widget.widget.behavior._InputWidget;

public class EditTextWidget<T extends _AppPropertiesModel> extends _InputWidget<T, EditTextProperties, EditText, String> implements _ActionWidget {

    private final String TAG = EditTextWidget.class.getSimpleName();

    public EditTextWidget(T appProperties, EditTextProperties widgetProperties, EditText view) {
        super(appProperties, widgetProperties, view);
    }

    @Override
    public String getValue() {
        return getView().getText().toString();
    }

    @Override
    public String getValueAsString() {
        return getValue();
    }

    @Override
    public void setValue(String value) {
        // The literal string "null" is ignored and leaves the current text in place.
        if (!TextUtils.equals(value, "null")) {
            getView().setText(value);
            // Moves the cursor to the end of the newly set text.
            getView().setSelection(getView().getText().length());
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
    public String getAction() {
        return getWidgetProperties().getDefaultAction();
    }

    @Override
    public String getResultAction() {
        return getWidgetProperties().getResultAction();
    }

    @Override
    public void setupActionPerformer(final ActionPerformer actionPerformer) {
        getView().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                Log.d(TAG, textView.getText().toString());
                boolean handled = false;
                // Returns true only when an action was sent; otherwise the editor action falls
                // through to the keyboard's default handling.
                if (actionPerformer != null && !TextUtils.isEmpty(getAction())) {
                    //noinspection unchecked
                    actionPerformer.doAction(
                            getAction(),
                            textView.getText().toString(),
                            getResultAction()
                    );
                    Log.d(TAG, textView.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });
    }
}
