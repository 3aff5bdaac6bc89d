/*
 * Checks that journeys 0 and 1 started from Bystander prefill their answers from stored
 * preferences. The test writes an incident time and place and a contact into the default shared
 * preferences and loads them into CurrentIncident. It then builds each journey in Robolectric and
 * reads its answers by meta key through answer(), which only looks at the page currently shown.
 */
package us.ixbebex.selmenex.rule;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import us.ixbebex.selmenex.rule.common.CurrentIncident;
import us.ixbebex.selmenex.shared.preferences.PreferenceKeys;
import us.ixbebex.util.journey.activity.JourneyActivity;
import us.ixbebex.util.widget.widget._Widget;
import us.ixbebex.util.widget.widget.behavior._InputWidget;

import static org.junit.Assert.assertEquals;
import static us.ixbebex.util.journey.JourneyTesting.page;

/** The app's own form builders prefill the incident's date, time and place and the user's contact. */
@RunWith(RobolectricTestRunner.class)
public class FormBuildersTest {

    @Test
    public void theReportsPrefillTheIncidentTimeAndTheUsersContact() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Calendar incident = Calendar.getInstance();
        incident.set(2026, Calendar.NOVEMBER, 5, 14, 30, 0);
        // commit() writes synchronously, so the values are stored before CurrentIncident reads
        // them on the next line.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong(PreferenceKeys.CURRENT_INCIDENT_TIME.name(), incident.getTimeInMillis())
                .putString(PreferenceKeys.USER_NAME.name(), "Ann Lee")
                .putString(PreferenceKeys.EMAIL_ADDRESS.name(), "ann@example.org")
                .putString(PreferenceKeys.PHONE_NUMBER.name(), "5550100")
                .putString(PreferenceKeys.CURRENT_INCIDENT_LATITUDE.name(), "41.25")
                .putString(PreferenceKeys.CURRENT_INCIDENT_LONGITUDE.name(), "-95.75").commit();
        // Must run after the preferences are written, since the journeys below take the incident
        // from CurrentIncident.
        CurrentIncident.getInstance().init(app);

        // Journey index 0 is the report; setup() runs the activity through create, start and
        // resume, so its first page is built before answers are read.
        JourneyActivity report = Robolectric.buildActivity(JourneyActivity.class, Bystander.newJourneyIntent(0, app)).setup().get();
        Calendar date = Calendar.getInstance();
        // The date answer is a millisecond timestamp held as a string, so only day and month are
        // compared, not the exact instant.
        date.setTimeInMillis(Long.parseLong(answer(report, "incident_date")));
        assertEquals(5, date.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.NOVEMBER, date.get(Calendar.MONTH));
        // The time answer is formatted text: 14:30 set on the calendar comes back as "14:30".
        assertEquals("14:30", answer(report, "incident_time"));
        // the map opens on the incident's place, which the user sets as it is
        page(report).getView().findViewById(R.id.button_set_location).performClick();
        // The location answer joins the stored latitude and longitude with a comma and no space.
        assertEquals("41.25,-95.75", answer(report, "incident_location"));

        JourneyActivity police = Robolectric.buildActivity(JourneyActivity.class, Bystander.newJourneyIntent(1, app)).setup().get();
        // Both sides are divided by 60000 so only whole minutes are compared. Calendar.set leaves
        // the milliseconds from getInstance(), and dividing drops any sub-minute part.
        assertEquals(incident.getTimeInMillis() / 60000, Long.parseLong(answer(police, "incident_date_time")) / 60000);
        police.findViewById(R.id.journey_next).performClick();
        page(police);
        // Two taps on Next bring the journey to the page that holds the contact answers.
        police.findViewById(R.id.journey_next).performClick();
        assertEquals("Ann Lee", answer(police, "contact_name"));
        assertEquals("ann@example.org", answer(police, "contact_email"));
        assertEquals("5550100", answer(police, "contact_phone"));
    }

    /**
     * Returns the string value of the first widget on the current page whose app properties carry
     * the given meta key. Widgets with no app properties are skipped. A match is cast to
     * _InputWidget, and if nothing matches the test fails with an AssertionError naming the key.
     */
    private static String answer(JourneyActivity journey, String metaKey) throws Exception {
        for (_Widget widget : page(journey).getWidgets()) {
            if (widget.getAppProperties() != null && metaKey.equals(widget.getAppProperties().getMetaKey())) {
                return ((_InputWidget) widget).getValueAsString();
            }
        }
        throw new AssertionError("no " + metaKey);
    }
}
