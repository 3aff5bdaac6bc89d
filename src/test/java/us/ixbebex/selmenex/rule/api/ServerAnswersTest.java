package us.ixbebex.selmenex.rule.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.amazon.sns.push.RegisterApplicationSubscriptionIntentService;

import us.ixbebex.selmenex.rule.api.helper.RetrofitHelper;
import us.ixbebex.selmenex.server.AppServer;
import us.ixbebex.selmenex.shared.util.AppUtils;
import us.ixbebex.selmenex.shared.util.AwsUtils;
import us.ixbebex.selmenex.shared.util.RegisterGcmResponseMessage;
import us.ixbebex.selmenex.shared.util.RestUtils;

/** The server side of the reviewer PIN check (job 5) and of messaging registration (job 24). */
@RunWith(RobolectricTestRunner.class)
public class ServerAnswersTest {

    private AppServer server;
    private BystanderApiV2 api;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start(0);
        api = new RetrofitHelper().getRestAdapter().create(BystanderApiV2.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void reviewerPinIsChecked() {
        server.addReviewer("5551234", "4321");
        assertEquals(1, RestUtils.getResponseStatus(api.validateReviewer("5551234", "4321")).getStatus());
        assertEquals(0, RestUtils.getResponseStatus(api.validateReviewer("5551234", "0000")).getStatus());
    }

    @Test
    public void messagingTokenGetsItsDeviceArnStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RegisterApplicationSubscriptionIntentService.startMe(app, "token-1");
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(RegisterApplicationSubscriptionIntentService.class, started).create().startCommand(0, 1);
        for (int i = 0; i < 200 && AwsUtils.getDeviceArn(app).isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("token-1", server.received("/gcm").get(0).get("token"));
        // the server hands the same ARN for the same token
        RegisterGcmResponseMessage answer = RestUtils.getRegisterGcmResponse(
                api.setGcmToken("hash", AppUtils.getAppId(app), "token-1", "android", null));
        assertEquals(answer.getDeviceArn(), AwsUtils.getDeviceArn(app));
    }
}
