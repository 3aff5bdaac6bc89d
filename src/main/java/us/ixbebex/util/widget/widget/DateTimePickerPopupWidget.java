/*
 * Shows a date and a time as formatted text and lets the user change each through the platform's
 * date or time picker dialog, keeping the chosen instant in one Date field. The constructor finds
 * the child views, sets up the optional "set" button, starts the value at the current moment and
 * installs the click listeners. Tapping the date or time cover opens a dialog seeded from the
 * current value, and the dialog callback writes the result back through setValue, which refreshes
 * both labels. The value goes to the action performer, and comes back in, as epoch milliseconds
 * written as decimal text.
 */
package us.ixbebex.util.widget.widget;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import us.ixbebex.util.widget.R;
import us.ixbebex.util.widget.model.properties.DateTimeProperties;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;
import us.ixbebex.util.widget.widget.behavior._ActionWidget;
import us.ixbebex.util.widget.widget.behavior._SelectableInputWidget;

public class DateTimePickerPopupWidget<T extends _AppPropertiesModel> extends _SelectableInputWidget<T, DateTimeProperties, View, Date> {

    private View vDateCover;
    private View vTimeCover;
    private TextView vDate;
    private TextView vTime;
    private TextView vSet;
    /**
     * Both patterns use the default locale at construction: the date shows the full month name, an
     * unpadded day and a four-digit year, and the time uses a 12-hour clock with an AM/PM marker.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.getDefault());
    private SimpleDateFormat mTimeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());

    /**
     * Holds the current value; it is written only by setValue and is non-null after construction
     * because the constructor sets it to the current moment.
     */
    private Date mDate;
    /**
     * Needed as the context for both picker dialogs and for reading the device's 24-hour setting.
     */
    private Activity mActivity;

    public DateTimePickerPopupWidget(
            T appProperties,
            DateTimeProperties widgetProperties,
            View view,
            boolean setActionVisible,
            String setActionLabel,
            Activity activity
    ) {
        super(appProperties, widgetProperties, view);

        mActivity = activity;
        vDate = (TextView) view.findViewById(R.id.widget_date_time_picker_popup_date);
        vDateCover = view.findViewById(R.id.widget_date_time_picker_popup_date_cover);
        vTime = (TextView) view.findViewById(R.id.widget_date_time_picker_popup_time);
        vTimeCover = view.findViewById(R.id.widget_date_time_picker_popup_time_cover);
        vSet = (TextView) view.findViewById(R.id.widget_date_time_set);

        // GONE rather than INVISIBLE, so a hidden button takes no space in the layout.
        vSet.setVisibility(setActionVisible ? View.VISIBLE : View.GONE);
        // A null label keeps whatever text the layout gives the button.
        if (setActionLabel != null) {
            vSet.setText(setActionLabel);
        }

        // Must run after the view lookups because setValue writes into vDate and vTime; it also
        // gives mDate a value before getValueAsString or getCalendar can read it.
        setValue(new Date());
        // Installs the enabled listeners on the covers; until this runs, tapping a cover does
        // nothing.
        setEnabled(true);
    }

    @Override
    public void setupActionPerformer(final _ActionWidget.ActionPerformer actionPerformer) {
        // Replaces any earlier listener; with a null performer a click does nothing.
        vSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionPerformer != null) {
                    actionPerformer.doAction(
                            getSelectedAction(),
                            getValueAsString(),
                            getResultAction()
                    );
                }
            }
        });
    }

    @Override
    public String getSelectedAction() {
        return "setDateTime";
    }

    @Override
    public Date getValue() {
        return mDate;
    }

    @Override
    public String getValueAsString() {
        // Epoch milliseconds as decimal text; for example, a Date at 1000 ms becomes "1000", which
        // convertStringValue reads back to the same instant.
        return String.valueOf(getValue().getTime());
    }

    @Override
    public void setValue(Date value) {
        mDate = value;
        vDate.setText(mDateFormat.format(value));
        vTime.setText(mTimeFormat.format(value));
    }

    @Override
    public void setValueFromString(String value) {
        // Any text Long.parseLong rejects, including null or non-digits, falls back to the current
        // moment instead of keeping the old value.
        try {
            setValue(convertStringValue(value));
        }
        catch (NumberFormatException e) {
            setValue(new Date());
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling swaps in a no-op listener rather than disabling the views, so the labels keep
        // their normal look and only taps stop working.
        vDateCover.setOnClickListener(enabled ? mDateClickListener : mDisabledClickListener);
        vTimeCover.setOnClickListener(enabled ? mTimeClickListener : mDisabledClickListener);
    }

    /**
     * Reads decimal epoch milliseconds; throws NumberFormatException on non-numeric text or a
     * number outside the long range.
     */
    public static Date convertStringValue(String stringValue) {
        return new Date(Long.parseLong(stringValue));
    }

    /**
     * Returns a new default-timezone Calendar on each call, so edits made in a dialog never touch
     * mDate until setValue stores the result.
     */
    private Calendar getCalendar() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(getValue());
        return cal;
    }

    private View.OnClickListener mDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The callback captures this calendar and changes only the date fields, so the hour,
            // minute and seconds of the current value carry over.
            final Calendar cal = getCalendar();
            new DatePickerDialog(
                    mActivity,
                    new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker view, int year, int month, int day) {
                            cal.set(Calendar.YEAR, year);
                            // Calendar and DatePickerDialog both number months from zero, so the
                            // month passes through unchanged.
                            cal.set(Calendar.MONTH, month);
                            cal.set(Calendar.DAY_OF_MONTH, day);
                            setValue(cal.getTime());
                        }
                    },
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH))
                    .show();
        }
    };

    private View.OnClickListener mTimeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only hour and minute change here; the date, seconds and milliseconds of the current
            // value carry over.
            final Calendar cal = getCalendar();
            new TimePickerDialog(
                    mActivity,
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            cal.set(Calendar.MINUTE, minute);
                            setValue(cal.getTime());
                        }
                    },
                    cal.get(Calendar.HOUR_OF_DAY),
                    cal.get(Calendar.MINUTE),
                    DateFormat.is24HourFormat(mActivity))
                    .show();
        }
    };

    /**
     * Installed on both covers while the widget is disabled, so taps are swallowed.
     */
    private View.OnClickListener mDisabledClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // do nothing
        }
    };
}
