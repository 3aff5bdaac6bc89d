package us.ixbebex.selmenex.rule;

import android.content.Context;

import java.util.Arrays;

import us.ixbebex.selmenex.rule.common.CurrentIncident;
import us.ixbebex.selmenex.rule.common.SelmenexRuleDependencyInjector;
import us.ixbebex.selmenex.rule.services.PostFirstTimeInstallService;
import us.ixbebex.selmenex.rule.widget.BystanderDatePickerWidgetBuilder;
import us.ixbebex.selmenex.rule.widget.BystanderDateTimePickerWidgetBuilder;
import us.ixbebex.selmenex.rule.widget.BystanderEditTextWidgetBuilder;
import us.ixbebex.selmenex.rule.widget.BystanderMapPickerWidgetBuilder;
import us.ixbebex.selmenex.rule.widget.BystanderTimePickerWidgetBuilder;
import us.ixbebex.selmenex.shared.SelmenexSharedApplication;
import us.ixbebex.selmenex.shared.custom.CustomSettings;
import us.ixbebex.util.journey.model.journey.JourneyAppProperties;
import us.ixbebex.util.journey.util.WidgetUtil;
import us.ixbebex.util.widget.widget._WidgetBuilder;

/**
 * The manifest's application: sets up what every screen and service reads before anything starts.
 */
public class BystanderApplication extends SelmenexSharedApplication {

    public static BystanderApplication getInstance(Context context) {
        return (BystanderApplication) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SelmenexRuleDependencyInjector.init(this);
        CustomSettings.setupAppId(this);
        CurrentIncident.getInstance().init(this);
        // A current incident id exists before the first report, so reading it never resets the report.
        CurrentIncident.getInstance().getGuid(this);

        // The report forms prefill contact fields, date, time and the map from the app's own data.
        WidgetUtil.getInstance().addBuilders(Arrays.<_WidgetBuilder<JourneyAppProperties, ?, ?>>asList(
                new BystanderEditTextWidgetBuilder(),
                new BystanderDatePickerWidgetBuilder(),
                new BystanderTimePickerWidgetBuilder(),
                new BystanderDateTimePickerWidgetBuilder(),
                new BystanderMapPickerWidgetBuilder()));
    }

    /**
     * Runs once the startup permissions are granted: the install is reported to the server, once.
     */
    public void initFluffy() {
        PostFirstTimeInstallService.start(this);
    }
}
