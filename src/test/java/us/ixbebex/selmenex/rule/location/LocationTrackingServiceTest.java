/*
 * Tests LocationTrackingService. A new service is created before each test and destroyed after it.
 * moveTo moves the clock on two minutes, feeds a GPS fix through the shadow LocationManager and
 * drains the looper. startedServices drains the queue of started services, and count and first
 * match intents by component class name. First, a report journey records its incident place until
 * a LocationReportStopEvent arrives. Second, listening starts WitnessModeIntentService on the
 * first fix only, sends a coordinate update at each fix, keeps going after killMe, and stops once
 * listening is turned off. Third, a recording alerts nearby listeners only when broadcasting
 * location is on and it is not a test recording, and only on its first fix.
 */
package us.ixbebex.selmenex.rule.location;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import us.ixbebex.selmenex.rule.Bystander;
import us.ixbebex.selmenex.rule.aws.SendIncidentAlertToListeners;
import us.ixbebex.selmenex.rule.aws.TurnOffListenIntentService;
import us.ixbebex.selmenex.rule.aws.UpdateCoordsForListenIntentService;
import us.ixbebex.selmenex.rule.common.CurrentIncident;
import us.ixbebex.selmenex.rule.common.SelmenexRuleDependencyInjector;
import us.ixbebex.selmenex.rule.events.LocationReportStopEvent;
import us.ixbebex.selmenex.rule.services.WitnessModeIntentService;
import us.ixbebex.selmenex.rule.ui.video.VideoAbstract;
import us.ixbebex.selmenex.rule.ui.video.VideoActivity;
import us.ixbebex.selmenex.shared.aws.SimpleDB;
import us.ixbebex.selmenex.shared.aws.enums.MobileJusticeListenField;
import us.ixbebex.selmenex.shared.preferences.PreferenceKeys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The place is tracked for the current incident and for listening; a recording's place alerts the listeners near it. */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackingServiceTest {

    private Application app;
    private ServiceController<LocationTrackingService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Only onCreate is run. No start command is sent.
        service = Robolectric.buildService(LocationTrackingService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    @Test
    public void aReportTracksTheIncidentPlaceUntilItEnds() {
        // Starting a new journey makes the next fix count as the incident's place.
        Bystander.newJourneyIntent(0, app);
        moveTo(41.25, -95.93);
        assertEquals(41.25, CurrentIncident.getInstance().getLatitude(), 1e-9);
        // The longitude is also saved in the default preferences, as the string "-95.93".
        assertEquals("-95.93", PreferenceManager.getDefaultSharedPreferences(app)
                .getString(PreferenceKeys.CURRENT_INCIDENT_LONGITUDE.name(), null));

        EventBus.getDefault().post(new LocationReportStopEvent());
        // After the stop event, a fix at 40.0, -96.0 leaves the incident latitude at 41.25.
        moveTo(40.0, -96.0);
        assertEquals(41.25, CurrentIncident.getInstance().getLatitude(), 1e-9);
    }

    @Test
    public void listeningUpdatesTheListenRowAtEachPlaceAndTellsTheServerOnce() {
        SelmenexRuleDependencyInjector.getInstance().getListeningStatus().setListeningIsOn(true);
        moveTo(41.25, -95.93);
        // The first fix with listening on starts WitnessModeIntentService once, saving latitude
        // 41.25 and state 1. It also starts one coordinate update, which carries the latitude as a
        // double extra.
        List<Intent> started = startedServices();
        assertEquals(1, count(started, WitnessModeIntentService.class));
        assertEquals(41.25, WitnessModeIntentService.load(app).getLatitude(), 1e-9);
        assertEquals(1, WitnessModeIntentService.load(app).getState());
        assertEquals(1, count(started, UpdateCoordsForListenIntentService.class));
        Intent update = first(started, UpdateCoordsForListenIntentService.class);
        assertEquals(41.25, update.getDoubleExtra("" + MobileJusticeListenField.LATITUDE, 0), 1e-9);

        // A second fix 0.01° north sends one more update and does not start witness mode again.
        moveTo(41.26, -95.93);
        started = startedServices();
        assertEquals(0, count(started, WitnessModeIntentService.class));
        assertEquals(1, count(started, UpdateCoordsForListenIntentService.class));

        LocationTrackingService.killMe();   // the app's screen closes; listening goes on
        moveTo(41.27, -95.93);
        assertEquals(1, count(startedServices(), UpdateCoordsForListenIntentService.class));

        // Turning listening off starts TurnOffListenIntentService at once, with no fix needed. A
        // later fix then sends no update.
        SelmenexRuleDependencyInjector.getInstance().getListeningStatus().setListeningIsOn(false);
        assertEquals(1, count(startedServices(), TurnOffListenIntentService.class));
        moveTo(41.28, -95.93);
        assertEquals(0, count(startedServices(), UpdateCoordsForListenIntentService.class));
    }

    @Test
    public void aRecordingAlertsTheListenersNearItOnlyWhenTheUserBroadcastsTheirLocation() {
        // Broadcasting location is still off here, so the fix alerts no one. The stop event ends
        // this incident before the next recording.
        record(VideoAbstract.newIntent(app, false, true));
        moveTo(41.25, -95.93);
        assertEquals(0, count(startedServices(), SendIncidentAlertToListeners.class));
        EventBus.getDefault().post(new LocationReportStopEvent());

        // commit saves the preference at once, so the recordings below see broadcasting location
        // turned on.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("" + PreferenceKeys.BROADCAST_LOCATION, true).commit();
        record(VideoAbstract.newTestIntent(app));
        moveTo(41.25, -95.93);
        assertEquals("a test recording alerts no one", 0, count(startedServices(), SendIncidentAlertToListeners.class));

        record(VideoAbstract.newIntent(app, false, true));
        moveTo(41.25, -95.93);
        Intent alert = first(startedServices(), SendIncidentAlertToListeners.class);
        // The alert carries the coordinates as SDB strings. convertSdbCoord turns them back to
        // within 1e-6 of the fix.
        assertEquals(41.25, SimpleDB.convertSdbCoord(alert.getStringExtra("" + MobileJusticeListenField.LATITUDE)), 1e-6);
        assertEquals(-95.93, SimpleDB.convertSdbCoord(alert.getStringExtra("" + MobileJusticeListenField.LONGITUDE)), 1e-6);
        assertEquals(41.25, CurrentIncident.getInstance().getLatitude(), 1e-9);
        // A later fix during the same recording sends no second alert.
        moveTo(41.3, -95.93);
        assertEquals(0, count(startedServices(), SendIncidentAlertToListeners.class));
    }

    private static void record(Intent recording) {
        // Only the activity's onCreate is run with the given intent.
        Robolectric.buildActivity(VideoActivity.class, recording).create();
    }

    private void moveTo(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The clock is moved on before the fix is stamped, so the fix carries the new wall and
        // elapsed times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));  // past the service's minimum interval
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Runs the location callbacks that simulateLocation posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Intent> startedServices() {
        List<Intent> started = new ArrayList<>();
        // Drains the queue, so each call returns only services started since the last one.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(next);
        }
        return started;
    }

    /**
     * Intents with no component are skipped, so only explicit starts of the given class are
     * counted.
     */
    private static int count(List<Intent> started, Class<?> service) {
        int count = 0;
        for (Intent intent : started) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                count++;
            }
        }
        return count;
    }

    private static Intent first(List<Intent> started, Class<?> service) {
        for (Intent intent : started) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        // When no started intent names the class, the test fails with its simple name.
        throw new AssertionError(service.getSimpleName() + " was not started");
    }
}
