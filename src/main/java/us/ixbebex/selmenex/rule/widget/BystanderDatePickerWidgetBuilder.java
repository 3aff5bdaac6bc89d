/*
 * Builds the standard date picker for a journey question and pre-fills it with the current
 * incident's date instead of the parent's default.
 */
package us.ixbebex.selmenex.rule.widget;

import android.view.View;

import java.util.Calendar;

import us.ixbebex.selmenex.rule.common.CurrentIncident;
import us.ixbebex.util.journey.model.journey.JourneyAppProperties;
import us.ixbebex.util.widget.BuildWidgetInfo;
import us.ixbebex.util.widget.model.properties.NoWidgetProperties;
import us.ixbebex.util.widget.widget.DatePickerWidget;
import us.ixbebex.util.widget.widget.DatePickerWidgetBuilder;

public class BystanderDatePickerWidgetBuilder extends DatePickerWidgetBuilder<JourneyAppProperties> {

    @Override
    public DatePickerWidget<JourneyAppProperties> buildWidget(JourneyAppProperties question, NoWidgetProperties properties,
                                                              View viewGroup, BuildWidgetInfo<JourneyAppProperties> buildWidgetInfo) {
        DatePickerWidget<JourneyAppProperties> returnView = super.buildWidget(question, properties, viewGroup, buildWidgetInfo);

        // The incident time is in epoch milliseconds, as setTimeInMillis expects. The Calendar
        // uses the device's default time zone, so the day shown follows local time, and near
        // midnight it can differ from the UTC date.
        long incidentTime = CurrentIncident.getInstance().getIncidentTime(false, buildWidgetInfo.getContext());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(incidentTime);

        returnView.setValue(calendar);

        return returnView;
    }
}
