package us.ixbebex.selmenex.rule.aws;

import android.app.Application;
import android.content.Intent;

import com.amazonaws.services.simpledb.model.DeleteAttributesRequest;
import com.amazonaws.services.simpledb.model.PutAttributesRequest;
import com.amazonaws.services.simpledb.model.ReplaceableAttribute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import us.ixbebex.selmenex.rule.KilledActivity;
import us.ixbebex.selmenex.server.AwsServer;
import us.ixbebex.selmenex.shared.aws.SimpleDB;
import us.ixbebex.selmenex.shared.aws.enums.MobileJusticeDomain;
import us.ixbebex.selmenex.shared.aws.enums.MobileJusticeLoginField;
import us.ixbebex.selmenex.shared.custom.CustomSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: the kill-switch check against the login domain (the SimpleDB stand-in). */
@RunWith(RobolectricTestRunner.class)
public class CheckKillSwitchIntentServiceTest {

    @Test
    public void killedAppIdShowsTheKillScreenAndTheNextCheckWaitsADay() throws Exception {
        // the check sets up the Cognito credentials, which keep the endpoint they are made with
        AwsServer.start();
        Application app = RuntimeEnvironment.getApplication();
        String domain = MobileJusticeDomain.US_QUADRANT2_MOBILEJUSTICE_LOGIN.toString();
        String appId = CustomSettings.getAppId();
        SimpleDB.getInstance().putAttributes(new PutAttributesRequest(domain, appId, Arrays.asList(
                new ReplaceableAttribute().withName(MobileJusticeLoginField.APP_ID.toString()).withValue(appId).withReplace(true),
                new ReplaceableAttribute().withName(MobileJusticeLoginField.KILL_SWITCH_ON.toString()).withValue("true").withReplace(true))));
        try {
            CheckKillSwitchIntentService.start(app);
            Intent check = shadowOf(app).getNextStartedService();
            Robolectric.buildIntentService(CheckKillSwitchIntentService.class, check).create().handleIntent();

            assertEquals(KilledActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            CheckKillSwitchIntentService.start(app);
            assertNull(shadowOf(app).getNextStartedService());
        } finally {
            SimpleDB.getInstance().deleteAttributes(new DeleteAttributesRequest(domain, appId));
        }
    }
}
