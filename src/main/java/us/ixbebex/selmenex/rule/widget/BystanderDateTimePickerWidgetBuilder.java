/*
 * Builds the standard date-and-time picker for a journey question and pre-fills it with the
 * current incident's time.
 */
package us.ixbebex.selmenex.rule.widget;

import android.view.View;

import java.util.Date;

import us.ixbebex.selmenex.rule.common.CurrentIncident;
import us.ixbebex.util.journey.model.journey.JourneyAppProperties;
import us.ixbebex.util.widget.BuildWidgetInfo;
import us.ixbebex.util.widget.model.properties.DateTimeProperties;
import us.ixbebex.util.widget.widget.DateTimePickerWidget;
import us.ixbebex.util.widget.widget.DateTimePickerWidgetBuilder;

public class BystanderDateTimePickerWidgetBuilder extends DateTimePickerWidgetBuilder<JourneyAppProperties>{

    @Override
    public DateTimePickerWidget<JourneyAppProperties> buildWidget(JourneyAppProperties question, DateTimeProperties properties, View viewGroup, BuildWidgetInfo<JourneyAppProperties> buildWidgetInfo) {
        DateTimePickerWidget<JourneyAppProperties> returnView = super.buildWidget(question, properties, viewGroup, buildWidgetInfo);

        // The same incident time in milliseconds is wrapped in a Date, so the picker shows both
        // the day and the clock time of the incident.
        long incidentTime = CurrentIncident.getInstance().getIncidentTime(false, buildWidgetInfo.getContext());

        returnView.setValue(new Date(incidentTime));

        return returnView;    }


}
