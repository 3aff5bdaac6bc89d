/*
 * Date-time input built from an inline DatePicker and TimePicker. The widget stores no value of
 * its own: getValue reads the pickers on every call and setValue writes into them. On API 23 and
 * later it uses getHour/setHour and getMinute/setMinute, and on older releases it falls back to
 * the deprecated current-hour and current-minute methods. The set button sends the value as epoch
 * milliseconds text under the "setDateTime" action.
 */
package us.ixbebex.util.widget.widget;

import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

import us.ixbebex.util.widget.R;
import us.ixbebex.util.widget.model.properties.DateTimeProperties;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;
import us.ixbebex.util.widget.widget.behavior._ActionWidget;
import us.ixbebex.util.widget.widget.behavior._SelectableInputWidget;

public class DateTimePickerWidget<T extends _AppPropertiesModel> extends _SelectableInputWidget<T, DateTimeProperties, View, Date> {

    private DatePicker vDatePicker;
    private TimePicker vTimePicker;
    private Button vSet;

    /**
     * Same action name the popup variant returns, so both widgets send the same action.
     */
    public static final String ACTION_SET_DATE_TIME = "setDateTime";

    public DateTimePickerWidget(T appProperties, DateTimeProperties widgetProperties, View view) {
        super(appProperties, widgetProperties, view);

        vDatePicker = (DatePicker) view.findViewById(R.id.widget_date_time_date);
        vTimePicker = (TimePicker) view.findViewById(R.id.widget_date_time_time);
        vSet = (Button) view.findViewById(R.id.widget_date_time_set);

        // GONE hides the button without leaving a gap; a null label keeps the layout's text.
        vSet.setVisibility(widgetProperties.getShowSetAction() ? View.VISIBLE : View.GONE);
        if (widgetProperties.getSetActionText() != null) {
            vSet.setText(widgetProperties.getSetActionText());
        }
    }

    @Override
    public String getSelectedAction() {
        return ACTION_SET_DATE_TIME;
    }

    @Override
    public void setupActionPerformer(final _ActionWidget.ActionPerformer actionPerformer) {
        // Replaces any earlier listener; a null performer makes clicks do nothing.
        vSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionPerformer != null) {
                    actionPerformer.doAction(getSelectedAction(), getValueAsString(), getResultAction());
                }
            }
        });
    }

    @Override
    public Date getValue() {
        int day = vDatePicker.getDayOfMonth();
        // DatePicker months start at zero, the same as Calendar.set expects.
        int month = vDatePicker.getMonth();
        int year =  vDatePicker.getYear();

        int hour;
        int minute;

        // getHour and getMinute exist only from API 23 (M); older releases have only
        // getCurrentHour and getCurrentMinute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hour = vTimePicker.getHour();
            minute = vTimePicker.getMinute();
        } else {
            //noinspection deprecation
            hour = vTimePicker.getCurrentHour();
            //noinspection deprecation
            minute = vTimePicker.getCurrentMinute();
        }

        // The calendar starts at the current moment and set() overwrites only year through second,
        // so the milliseconds of the moment of the call stay in the result.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, minute, 0);
        return calendar.getTime();
    }

    @Override
    public String getValueAsString() {
        // Epoch milliseconds as decimal text, the form convertStringValue parses.
        return String.valueOf(getValue().getTime());
    }

    @Override
    public void setValue(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.DATE is the same field as DAY_OF_MONTH, and the zero-based month goes to
        // updateDate unchanged.
        vDatePicker.updateDate(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE)
        );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            vTimePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            vTimePicker.setMinute(calendar.get(Calendar.MINUTE));
        } else {
            //noinspection deprecation
            vTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            //noinspection deprecation
            vTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        }
    }

    @Override
    public void setValueFromString(String value) {
        try {
            setValue(convertStringValue(value));
        }
        catch (NumberFormatException e) {
            // Text that cannot be parsed, including null, sets the pickers to the current moment.
            setValue(new Date());
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Android does not pass enabled state down to child views, so the root, both pickers and
        // the button are each set.
        getView().setEnabled(enabled);
        vDatePicker.setEnabled(enabled);
        vTimePicker.setEnabled(enabled);
        vSet.setEnabled(enabled);
    }

    public static Date convertStringValue(String stringValue) {
        return new Date(Long.parseLong(stringValue));
    }
}
