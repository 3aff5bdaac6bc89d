/*
 * Checks that an incident alert reaches only the listeners stored near the incident. Three devices
 * register listening places through UpdateCoordsForListenIntentService while a local AwsServer is
 * running. The alert service is then run by hand with the incident's coordinates, and the server's
 * record of messages published to each endpoint ARN is checked. The @After step turns listening
 * off for all three ARNs, so no listener rows are left for later tests.
 */
package us.ixbebex.selmenex.rule.aws;

import android.app.Application;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.ixbebex.selmenex.server.AwsServer;
import us.ixbebex.selmenex.shared.aws.AwsSns;
import us.ixbebex.selmenex.shared.aws.SimpleDB;
import us.ixbebex.selmenex.shared.aws.enums.MobileJusticeListenField;
import us.ixbebex.selmenex.shared.custom.CustomSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An incident alert goes to each listener in the box around it, through SimpleDB and SNS. */
@RunWith(RobolectricTestRunner.class)
public class SendIncidentAlertToListenersTest {

    /**
     * Common endpoint prefix. Each device's ARN is this prefix plus its name.
     */
    private static final String ARN = "arn:aws:sns:us-east-1:000000000000:endpoint/GCM/selmenex/";
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopListening() {
        for (String name : new String[]{"near", "far", "sender"}) {
            SimpleDB.turnOffListen(ARN + name);
        }
    }

    @Test
    public void alertsTheListenersNearTheIncidentButNotTheSender() throws Exception {
        AwsServer aws = AwsServer.start();
        // The sender stands exactly on the incident's coordinates, so distance alone would select
        // it.
        listen("near", 41.2600, -95.9300);   // about 0.5 km away
        listen("far", 41.2800, -95.9345);    // about 2.6 km away
        listen("sender", 41.2565, -95.9345); // the device that reports

        // Coordinates go in the string format convertCoordForSdb produces. The extra keys are the
        // enum constants' string forms.
        Intent alert = new Intent(app, SendIncidentAlertToListeners.class)
                .putExtra("" + MobileJusticeListenField.LATITUDE, SimpleDB.convertCoordForSdb(41.2565))
                .putExtra("" + MobileJusticeListenField.LONGITUDE, SimpleDB.convertCoordForSdb(-95.9345))
                .putExtra("" + MobileJusticeListenField.TIME_STAMP, "20261218120000");
        // handleIntent runs the service's work at once on the test thread, so the server has
        // received every call before the asserts.
        Robolectric.buildIntentService(SendIncidentAlertToListeners.class, alert).create().handleIntent();

        assertEquals(1, aws.publishedTo(ARN + "near").size());
        // The published message is JSON whose GCM field is itself a JSON string, so it is parsed
        // twice to reach data. data carries type "i", and its extra holds the incident's latitude
        // in SDB format.
        JSONObject gcm = new JSONObject(new JSONObject(aws.publishedTo(ARN + "near").get(0)).getString("GCM")).getJSONObject("data");
        assertEquals("i", gcm.getString("type"));
        assertEquals(SimpleDB.convertCoordForSdb(41.2565), gcm.getJSONObject("extra").getString("" + MobileJusticeListenField.LATITUDE));
        assertTrue(aws.publishedTo(ARN + "far").isEmpty());
        // listen saves each ARN in turn, so when the alert runs, the app's own saved ARN is the
        // sender's. The sender gets nothing even though it is at distance zero.
        assertTrue(aws.publishedTo(ARN + "sender").isEmpty());
    }

    /** The device with this ARN turns listening on at the place (UpdateCoordsForListenIntentService). */
    private void listen(String name, double latitude, double longitude) {
        // The ARN is saved before the update starts, so the order of listen calls decides which
        // ARN is the app's own at the end.
        AwsSns.saveDeviceArn(app, ARN + name);
        UpdateCoordsForListenIntentService.start(app, latitude, longitude, "registration-" + name);
        // Takes the intent that start() queued and runs it at once.
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(UpdateCoordsForListenIntentService.class, intent).create().handleIntent();
    }
}
