/*
 * Wraps a DatePicker as a Calendar input widget. Dates are read from and written to the picker's
 * year, month and day, and they are converted to and from text as epoch milliseconds in the
 * default time zone.
 */
package us.ixbebex.util.widget.widget;

import android.widget.DatePicker;

import java.util.Calendar;

import us.ixbebex.util.widget.model.properties.NoWidgetProperties;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;
import us.ixbebex.util.widget.widget.behavior._InputWidget;

public class DatePickerWidget<T extends _AppPropertiesModel>
  extends _InputWidget<T, NoWidgetProperties, DatePicker, Calendar>{

  public DatePickerWidget(T appProperties, NoWidgetProperties widgetProperties, DatePicker view){
    super(appProperties, widgetProperties, view);
  }

  @Override public Calendar getValue(){
    DatePicker datePicker = getView();
    int day = datePicker.getDayOfMonth();
    int month = datePicker.getMonth();
    int year =  datePicker.getYear();

    Calendar calendar = Calendar.getInstance();
    // Calendar.getInstance starts at the current moment, so the result has the picked date but the
    // current time of day. DatePicker and Calendar both number months from 0, so the month passes
    // through unchanged.
    calendar.set(year, month, day);
    return calendar;
  }

  @Override public String getValueAsString(){
    // The text is the epoch milliseconds as a decimal string. Passing it back through
    // setValueFromString in the same time zone restores the same date.
    return String.valueOf(getValue().getTime().getTime());
  }

  @Override public void setValue(Calendar cal){
    getView().updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
        cal.get(Calendar.DAY_OF_MONTH));
  }

  @Override public void setValueFromString(String value){
    Calendar calendar = Calendar.getInstance();
    // The text must be a whole number of milliseconds, or Long.parseLong throws. The date is taken
    // in the default time zone: "0" is 1 January 1970 in UTC, but 31 December 1969 in zones west
    // of UTC.
    calendar.setTimeInMillis(Long.parseLong(value));
    setValue(calendar);
  }

  @Override public void setEnabled(boolean enabled){
    getView().setEnabled(enabled);
  }
}
