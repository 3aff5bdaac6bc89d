/*
 * Checks the push registration path in two tests. First, creating the message-receiving service
 * starts the SNS registration intent service, and that service is then run by hand. It posts the
 * current token to a local AppServer and saves the device ARN the server answers. Second, a new
 * token arrives through the registration broadcast and is stored, and a registration run with no
 * server listening leaves the stored ARN empty. nextStartedService polls for the started intent
 * because the start is not immediate.
 */
package us.ixbebex.selmenex.shared;

import android.app.Application;
import android.content.Intent;

import com.amazon.sns.push.RegisterApplicationSubscriptionIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Map;

import us.ixbebex.selmenex.rule.common.GoogleCloudMessagingManager;
import us.ixbebex.selmenex.rule.gcm.MessageReceivingService;
import us.ixbebex.selmenex.server.AppServer;
import us.ixbebex.selmenex.shared.aws.AwsSns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messaging registration: token -> the app's server -> the device ARN it answers is stored. */
@RunWith(RobolectricTestRunner.class)
public class MessagingRegistrationTest {

    @Test
    public void firstStartRegistersTheTokenAndStoresTheAnsweredDeviceArn() throws Exception {
        // The server is stopped in finally so that a failing assertion leaves nothing running for
        // the next test.
        AppServer server = AppServer.start(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Only create() is driven here, and the test then waits for the registration service
            // that this creation starts.
            Robolectric.buildService(MessageReceivingService.class).create();

            Intent register = nextStartedService(app);
            assertEquals(RegisterApplicationSubscriptionIntentService.class.getName(), register.getComponent().getClassName());
            // Robolectric does not run started services on its own, so the captured intent is
            // handed to a built service and handleIntent does its work on this thread.
            Robolectric.buildIntentService(RegisterApplicationSubscriptionIntentService.class, register).create().handleIntent();

            // Takes the first request the server recorded on the /gcm path, with its form fields
            // read as a map.
            Map<String, String> sent = server.received("/gcm").get(0);
            assertEquals(GoogleCloudMessagingManager.getGcmToken(app), sent.get("token"));
            assertTrue(AwsSns.getDeviceArn(app).startsWith("arn:aws:sns:"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aChangedTokenIsStoredAndARegistrationWithTheServerDownChangesNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "changed-token"));
        // Idling the main looper delivers the broadcast to its receiver, which has to happen
        // before the stored token is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("changed-token", GoogleCloudMessagingManager.getGcmToken(app));

        // Starting and at once stopping a server leaves nothing listening, so the registration
        // below cannot reach one.
        AppServer.start(0).stop();
        RegisterApplicationSubscriptionIntentService.startMe(app, "changed-token");
        Robolectric.buildIntentService(RegisterApplicationSubscriptionIntentService.class, nextStartedService(app)).create().handleIntent();
        // The failed registration stores no ARN, and with nothing saved the getter yields an empty
        // string rather than null.
        assertEquals("", AwsSns.getDeviceArn(app));
    }

    /** The registration runs in the background: waits a little for the service it starts. */
    private static Intent nextStartedService(Application app) throws InterruptedException {
        ShadowApplication shadow = shadowOf(app);
        // At most 100 tries with a 50 ms sleep each, so about five seconds pass before the test
        // fails with "no service started".
        for (int tries = 0; tries < 100; tries++) {
            Intent intent = shadow.getNextStartedService();
            if (intent != null) {
                return intent;
            }
            // Idling runs work posted to the main looper, which may be what issues the service
            // start.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        throw new AssertionError("no service started");
    }
}
