package us.ixbebex.selmenex.shared.aws;

import android.app.Application;
import android.content.Intent;

import com.amazonaws.services.simpledb.model.Item;
import com.amazonaws.services.simpledb.model.PutAttributesRequest;
import com.amazonaws.services.simpledb.model.ReplaceableAttribute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.ixbebex.selmenex.shared.aws.enums.MobileJusticeDomain;
import us.ixbebex.selmenex.shared.aws.enums.MobileJusticeListenField;
import us.ixbebex.selmenex.shared.aws.enums.MobileJusticeLoginField;
import us.ixbebex.selmenex.shared.custom.CustomSettings;
import us.ixbebex.selmenex.shared.location.GeoLocation;
import us.ixbebex.selmenex.shared.util.TimeUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules of SimpleDB.java's selects, evaluated by the SimpleDB stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SimpleDBTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listenersAreThoseOfThisAppInTheBoxWithAFreshStampAndAnEndpointName() {
        String appId = app.getString(org.aclu.mobile.justice.ne.R.string.app_id);
        String now = TimeUtils.getGmtCurrentTimeStamp(false);
        listener("arn:aws:sns:rules/in", appId, 10.0, 20.0, now);
        listener("arn:aws:sns:rules/stale", appId, 10.0, 20.0, "20000101000000");
        listener("arn:aws:sns:rules/other-app", "another-app", 10.0, 20.0, now);
        listener("registration-not-an-arn", appId, 10.0, 20.0, now);
        listener("arn:aws:sns:rules/east", appId, 10.0, 20.1, now);
        listener("arn:aws:sns:rules/south", appId, 9.9, 20.0, now);

        List<Item> found = SimpleDB.getDeviceIds(GeoLocation.fromDegrees(10.0, 20.0).boundingCoordinates(1.0, 6371.01), app);

        assertEquals(1, found.size());
        assertEquals("arn:aws:sns:rules/in", found.get(0).getName());
    }

    @Test
    public void killSwitchIsOnOnlyWhenThisAppIdIsMarkedTrue() {
        String appId = CustomSettings.getAppId();
        try {
            login("another-app", "true");
            assertFalse(SimpleDB.isKillSwitchOn());
            login(appId, "false");
            assertFalse(SimpleDB.isKillSwitchOn());
            login(appId, "true");
            assertTrue(SimpleDB.isKillSwitchOn());
        } finally {
            SimpleDB.getInstance().deleteAttributes(new com.amazonaws.services.simpledb.model.DeleteAttributesRequest(
                    MobileJusticeDomain.US_QUADRANT2_MOBILEJUSTICE_LOGIN.toString(), appId));
        }
    }

    @Test
    public void emailAndPasswordAreReadBackForThisAppOnly() {
        Intent other = new Intent().putExtra("" + MobileJusticeLoginField.APP_ID, "another-app")
                .putExtra("" + MobileJusticeLoginField.EMAIL_ADDRESS, "other@example.org")
                .putExtra("" + MobileJusticeLoginField.PASSWORD, "other")
                .putExtra("" + MobileJusticeLoginField.EMAIL_ADDRESS_TO, "other-to@example.org");
        SimpleDB.setupEmailAndPassword(other);
        assertArrayEquals(new String[]{"", "", ""}, SimpleDB.getEmailAndPassword());

        SimpleDB.setupEmailAndPassword(new Intent(other).putExtra("" + MobileJusticeLoginField.APP_ID, CustomSettings.getAppId())
                .putExtra("" + MobileJusticeLoginField.EMAIL_ADDRESS, "me@example.org"));
        assertArrayEquals(new String[]{"me@example.org", "other", "other-to@example.org"}, SimpleDB.getEmailAndPassword());
    }

    private static void listener(String name, String appId, double latitude, double longitude, String timeStamp) {
        Intent intent = new Intent().putExtra("" + MobileJusticeListenField.GUID, name)
                .putExtra("" + MobileJusticeListenField.APP_ID, appId)
                .putExtra("" + MobileJusticeListenField.TIME_STAMP, timeStamp)
                .putExtra("" + MobileJusticeListenField.LATITUDE, SimpleDB.convertCoordForSdb(latitude))
                .putExtra("" + MobileJusticeListenField.LONGITUDE, SimpleDB.convertCoordForSdb(longitude));
        SimpleDB.testListenTable(intent);
    }

    /** The login item of the app id, as the service's console keeps it. */
    private static void login(String appId, String killSwitchOn) {
        List<ReplaceableAttribute> attributes = new ArrayList<>(Arrays.asList(
                new ReplaceableAttribute().withName(MobileJusticeLoginField.APP_ID.toString()).withValue(appId).withReplace(true),
                new ReplaceableAttribute().withName(MobileJusticeLoginField.KILL_SWITCH_ON.toString()).withValue(killSwitchOn).withReplace(true)));
        SimpleDB.getInstance().putAttributes(new PutAttributesRequest(
                MobileJusticeDomain.US_QUADRANT2_MOBILEJUSTICE_LOGIN.toString(), appId, attributes));
    }
}
