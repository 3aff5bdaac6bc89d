/*
 * Drives the dashboard's listen toggle in Robolectric against a local AppServer and AwsServer,
 * checking both sides of each switch. Turning it on must post a notice the user cannot clear. A
 * simulated GPS fix must then lead the started services to send a /witness request with state 1,
 * the fix and the saved device ARN, and to leave a listen row named by that ARN near the fix.
 * Turning it off must remove the notice, send state 0 and leave no rows around the same place.
 */
package us.ixbebex.selmenex.rule.location;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.amazonaws.services.simpledb.model.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.Map;

import us.ixbebex.selmenex.rule.Bystander;
import us.ixbebex.selmenex.rule.R;
import us.ixbebex.selmenex.server.AppServer;
import us.ixbebex.selmenex.server.AwsServer;
import us.ixbebex.selmenex.shared.aws.AwsSns;
import us.ixbebex.selmenex.shared.aws.SimpleDB;
import us.ixbebex.selmenex.shared.location.GeoLocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.ixbebex.selmenex.rule.UserSteps.idle;
import static us.ixbebex.selmenex.rule.UserSteps.launchAccepted;
import static us.ixbebex.selmenex.rule.UserSteps.startedServices;

/** Witness mode on and off from the dashboard's toggle. */
@RunWith(RobolectricTestRunner.class)
public class WitnessModeTest {

    /**
     * Saved before launch so the test can match it against both the device_arn the server receives
     * and the name of the listen row.
     */
    private static final String DEVICE_ARN = "arn:aws:sns:us-east-1:000000000000:endpoint/GCM/selmenex/witness";

    @Test
    public void theToggleShowsTheNoticeTellsTheServerAndKeepsTheListenRowWhileOn() throws Exception {
        AppServer server = AppServer.start(0);
        AwsServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AwsSns.saveDeviceArn(app, DEVICE_ARN);
        Bystander bystander = launchAccepted();
        startedServices();
        // the host runs the tracking service that Bystander started
        ServiceController<LocationTrackingService> tracking = Robolectric.buildService(LocationTrackingService.class).create();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            bystander.findViewById(R.id.menu_listen).performClick();
            idle();
            Notification notice = shadowOf(notifications).getNotification(1000);
            // FLAG_NO_CLEAR being set means the notice under id 1000 cannot be swiped away while
            // the mode is on.
            assertTrue((notice.flags & Notification.FLAG_NO_CLEAR) != 0);

            Location place = new Location(LocationManager.GPS_PROVIDER);
            place.setLatitude(41.25);
            place.setLongitude(-95.93);
            // The fix goes through the shadow LocationManager; idling afterwards lets location
            // callbacks run before the queued services are drained.
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(place);
            idle();
            runStartedServices();
            // get(0) is the on request and get(1) below is the off request, so the on request must
            // reach the server first.
            Map<String, String> told = server.received("/witness").get(0);
            assertEquals("1", told.get("state"));
            assertEquals(41.25, Double.parseDouble(told.get("lat")), 1e-9);
            assertEquals(-95.93, Double.parseDouble(told.get("lng")), 1e-9);
            assertEquals(DEVICE_ARN, told.get("device_arn"));
            assertEquals(DEVICE_ARN, listenersAround(app, 41.25, -95.93).get(0).getName());

            bystander.findViewById(R.id.menu_listen).performClick();
            idle();
            // A null lookup under the same id shows the notice was cancelled, not only updated.
            assertNull(shadowOf(notifications).getNotification(1000));
            runStartedServices();
            assertEquals("0", server.received("/witness").get(1).get("state"));
            assertTrue(listenersAround(app, 41.25, -95.93).isEmpty());
        } finally {
            // Runs even when an assertion fails, so the service and the local server do not
            // outlive the test.
            tracking.destroy();
            server.stop();
        }
    }

    /** The listen table's rows that an incident alert at this place selects. */
    private static List<Item> listenersAround(Context context, double latitude, double longitude) {
        // Both the on and off checks call this with the same degrees, so they query the same
        // bounding box through SimpleDB.getDeviceIds.
        return SimpleDB.getDeviceIds(GeoLocation.fromDegrees(latitude, longitude).boundingCoordinates(1.0, 6371.01), context);
    }

    /** Runs the services the app started, as Android would. */
    @SuppressWarnings("unchecked")
    private static void runStartedServices() throws Exception {
        // Drains the started-service queue one intent at a time until it returns null; intents for
        // services that are not IntentService subclasses are taken off the queue but not run.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(service)) {
                // The isAssignableFrom check above makes the unchecked cast hold; handleIntent
                // delivers the intent on the test thread.
                Robolectric.buildIntentService((Class<? extends IntentService>) service, intent).create().handleIntent();
            }
        }
    }
}
