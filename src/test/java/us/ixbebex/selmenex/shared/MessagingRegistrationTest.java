package us.ixbebex.selmenex.shared;

import android.app.Application;
import android.content.Intent;

import com.amazon.sns.push.RegisterApplicationSubscriptionIntentService;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import us.ixbebex.selmenex.server.AppServer;
import us.ixbebex.selmenex.shared.custom.CustomSettings;
import us.ixbebex.selmenex.shared.aws.AwsSns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 24: the messaging token goes to the app's server and the device ARN it answers is stored. */
@RunWith(RobolectricTestRunner.class)
public class MessagingRegistrationTest {

    @Test
    public void tokenIsSentAndTheAnsweredDeviceArnStored() throws Exception {
        AppServer server = AppServer.start(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            String token = GoogleCloudMessaging.getInstance(app).register(CustomSettings.getProjectId(app));

            RegisterApplicationSubscriptionIntentService.startMe(app, token);
            Intent intent = shadowOf(app).getNextStartedService();
            Robolectric.buildIntentService(RegisterApplicationSubscriptionIntentService.class, intent).create().handleIntent();

            Map<String, String> sent = server.received("/gcm").get(0);
            assertEquals(token, sent.get("token"));
            assertEquals("android", sent.get("device_type"));
            assertTrue(AwsSns.getDeviceArn(app).startsWith("arn:aws:sns:"));
        } finally {
            server.stop();
        }
    }
}
