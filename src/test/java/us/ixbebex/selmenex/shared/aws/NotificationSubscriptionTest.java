/*
 * Checks the topic subscription round trip against a local AwsServer. With a device ARN saved, the
 * subscribe intent service makes that ARN the single subscriber of the topic from CustomSettings
 * and stores the subscription ARN in the default shared preferences. The unsubscribe service then
 * empties the subscriber list and removes that preference. Each service is started through its
 * static helper and then run by the run helper, so each start and run must pair up in that order.
 */
package us.ixbebex.selmenex.shared.aws;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.amazon.sns.push.SubscribeToTopicIntentService;
import com.amazon.sns.push.UnsubscribeFromTopicIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.ixbebex.selmenex.server.AwsServer;
import us.ixbebex.selmenex.shared.custom.CustomSettings;
import us.ixbebex.selmenex.shared.preferences.PreferenceKeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings' notification subscription on and off, through SNS (the AWS stand-in). */
@RunWith(RobolectricTestRunner.class)
public class NotificationSubscriptionTest {

    @Test
    public void subscribesTheDeviceToTheNewsTopicAndUnsubscribesIt() throws Exception {
        AwsServer aws = AwsServer.start();
        Application app = RuntimeEnvironment.getApplication();
        String deviceArn = "arn:aws:sns:us-east-1:000000000000:endpoint/GCM/selmenex/subscriber";
        // The subscribe service works from the device ARN saved here, and the server is expected
        // to list exactly this value.
        AwsSns.saveDeviceArn(app, deviceArn);
        String topicArn = CustomSettings.getTopicArn(app);

        SubscribeToTopicIntentService.startIntentService(app);
        run(SubscribeToTopicIntentService.class);
        assertEquals(1, aws.subscribers(topicArn).size());
        assertEquals(deviceArn, aws.subscribers(topicArn).get(0));
        // The key is PreferenceKeys.SUBSCRIPTION_ARN in its string form, and null is the default
        // when nothing is stored.
        String subscriptionArn = PreferenceManager.getDefaultSharedPreferences(app).getString("" + PreferenceKeys.SUBSCRIPTION_ARN, null);
        // The subscription ARN must extend the topic ARN with a colon and a suffix.
        assertTrue(subscriptionArn.startsWith(topicArn + ":"));

        UnsubscribeFromTopicIntentService.startIntentService(app);
        run(UnsubscribeFromTopicIntentService.class);
        assertTrue(aws.subscribers(topicArn).isEmpty());
        // A null read means no value is left under the key once the device is unsubscribed.
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("" + PreferenceKeys.SUBSCRIPTION_ARN, null));
    }

    /** Runs the service the app started, as Android would. */
    private static <T extends android.app.IntentService> void run(Class<T> service) {
        // Pops the next unconsumed started-service intent; with none started it is null and the
        // next line throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The component check fails the test when the app started some other service than the one
        // expected.
        assertEquals(service.getName(), intent.getComponent().getClassName());
        Robolectric.buildIntentService(service, intent).create().handleIntent();
    }
}
