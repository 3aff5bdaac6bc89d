/*
 * Reads and writes the time shown in a TimePicker as a Time of hour and minute, and converts it to
 * and from an HH:MM string. Each read or write picks between the API 23 getters and setters and
 * the older current-hour methods by the running SDK level.
 */
package us.ixbebex.util.widget.widget;

import android.os.Build;
import android.text.TextUtils;
import android.widget.TimePicker;

import java.util.Locale;

import us.ixbebex.util.widget.model.properties.NoWidgetProperties;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;
import us.ixbebex.util.widget.widget.behavior._InputWidget;

public class TimePickerWidget<T extends _AppPropertiesModel>
    extends _InputWidget<T, NoWidgetProperties, TimePicker, TimePickerWidget.Time> {
    public TimePickerWidget(T appProperties,
                            NoWidgetProperties widgetProperties,
                            TimePicker view) {
        super(appProperties, widgetProperties, view);
    }

    public static class Time {
        public Time(int hour, int minute) {
            mHour = hour;
            mMinute = minute;
        }
        int mHour;
        int mMinute;

        public int getHour() {
            return mHour;
        }

        public int getMinute() {
            return mMinute;
        }
    }

    public Time getValue() {
        TimePicker tp = getView();
        int hour;
        int minute;
        // getHour and getMinute arrived in API 23 (M); earlier releases have only getCurrentHour
        // and getCurrentMinute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hour = tp.getHour();
            minute = tp.getMinute();
        } else {
            hour = tp.getCurrentHour();
            minute = tp.getCurrentMinute();
        }
        return new Time(hour, minute);
    }

    public String getValueAsString() {
        // Pads both fields to two digits, so hour 9 and minute 5 give 09:05.
        return String.format(Locale.getDefault(), "%02d:%02d", getValue().getHour(), getValue().getMinute());
    }

    @Override
    public void setValue(Time value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getView().setHour(value.getHour());
            getView().setMinute(value.getMinute());
        } else {
            getView().setCurrentHour(value.getHour());
            getView().setCurrentMinute(value.getMinute());
        }
    }

    @Override
    public void setValueFromString(String value) {
        // Needs at least two colon-separated parts and ignores any extra ones. For example, 09:30
        // gives Time(9, 30), 09:30:15 also gives Time(9, 30), and 930 is ignored. Parts that are
        // not numbers make parseInt throw NumberFormatException.
        String[] tokens = TextUtils.split(value, ":");
        if (tokens.length >= 2) {
            setValue(new Time(Integer.parseInt(tokens[0]),Integer.parseInt(tokens[1])));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        getView().setEnabled(enabled);
    }
}
