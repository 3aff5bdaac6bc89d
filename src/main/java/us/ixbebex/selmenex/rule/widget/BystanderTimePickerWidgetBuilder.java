/*
 * Builds the standard time picker for a journey question and pre-fills it with the hour and minute
 * of the current incident.
 */
package us.ixbebex.selmenex.rule.widget;

import android.view.View;

import java.util.Calendar;

import us.ixbebex.selmenex.rule.common.CurrentIncident;
import us.ixbebex.util.journey.model.journey.JourneyAppProperties;
import us.ixbebex.util.widget.BuildWidgetInfo;
import us.ixbebex.util.widget.model.properties.NoWidgetProperties;
import us.ixbebex.util.widget.widget.TimePickerWidget;
import us.ixbebex.util.widget.widget.TimePickerWidgetBuilder;

public class BystanderTimePickerWidgetBuilder extends TimePickerWidgetBuilder<JourneyAppProperties> {

    @Override
    public TimePickerWidget<JourneyAppProperties> buildWidget(JourneyAppProperties question, NoWidgetProperties properties,
                                                              View viewGroup, BuildWidgetInfo<JourneyAppProperties> buildWidgetInfo) {
        TimePickerWidget<JourneyAppProperties> returnView = super.buildWidget(question, properties, viewGroup, buildWidgetInfo);

        // The incident time is in epoch milliseconds, and the Calendar turns it into local time in
        // the device's default time zone.
        long incidentTime = CurrentIncident.getInstance().getIncidentTime(false, buildWidgetInfo.getContext());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(incidentTime);

        // Only the hour (0 to 23, from HOUR_OF_DAY) and the minute are kept. An incident at
        // 14:05:59 pre-fills 14:05, and its seconds are dropped.
        returnView.setValue(new TimePickerWidget.Time(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));

        return returnView;
    }
}
