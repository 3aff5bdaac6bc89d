/*
 * Seeds four listener rows through SimpleDB.testListenTable, all at the same converted
 * coordinates. It then checks that getDeviceIds over a box around that point returns just one row.
 * That row's app id matches the app's string resource, its time stamp is the current GMT stamp,
 * and its name starts like an SNS ARN. Each excluded row breaks exactly one of those rules. The
 * AwsServer start and the Cognito certificate setup come first because the SimpleDB calls are
 * signed through Cognito.
 */
package us.ixbebex.selmenex.shared.aws;

import android.app.Application;
import android.content.Intent;

import com.amazonaws.services.simpledb.model.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import us.ixbebex.selmenex.shared.aws.enums.MobileJusticeListenField;
import us.ixbebex.selmenex.shared.location.GeoLocation;
import us.ixbebex.selmenex.server.AwsServer;
import us.ixbebex.selmenex.shared.util.TimeUtils;

import static org.junit.Assert.assertEquals;

/** The rules of the listeners' select beside the box: app id, fresh stamp, endpoint name. */
@RunWith(RobolectricTestRunner.class)
public class SimpleDBTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listenersAreThoseOfThisAppInTheBoxWithAFreshStampAndAnEndpointName() throws Exception {
        AwsServer.start();   // SimpleDB's calls are signed in through Cognito
        AwsCertificateForCognito.getInstance().setup();
        String appId = app.getString(org.aclu.mobile.justice.ne.R.string.app_id);
        // The current stamp marks the fresh rows; the stale row gets a fixed old stamp instead.
        String now = TimeUtils.getGmtCurrentTimeStamp(false);
        listener("arn:aws:sns:rules/in", appId, now);
        listener("arn:aws:sns:rules/stale", appId, "20000101000000");
        listener("arn:aws:sns:rules/other-app", "another-app", now);
        // This row has the right app and stamp, and fails only on a name that is not an SNS ARN.
        listener("registration-not-an-arn", appId, now);

        // The box is built around the seeded point, latitude 10 and longitude 20, with distance
        // 1.0 and the second argument as given. Every seeded row lies inside it, so only the other
        // rules can exclude a row.
        List<Item> found = SimpleDB.getDeviceIds(GeoLocation.fromDegrees(10.0, 20.0).boundingCoordinates(1.0, 6371.01), app);

        assertEquals(1, found.size());
        assertEquals("arn:aws:sns:rules/in", found.get(0).getName());
    }

    private static void listener(String name, String appId, String timeStamp) {
        // Field names are the MobileJusticeListenField constants in string form, and the
        // coordinates go through convertCoordForSdb so that they are stored in SimpleDB's
        // encoding.
        Intent intent = new Intent().putExtra("" + MobileJusticeListenField.GUID, name)
                .putExtra("" + MobileJusticeListenField.APP_ID, appId)
                .putExtra("" + MobileJusticeListenField.TIME_STAMP, timeStamp)
                .putExtra("" + MobileJusticeListenField.LATITUDE, SimpleDB.convertCoordForSdb(10.0))
                .putExtra("" + MobileJusticeListenField.LONGITUDE, SimpleDB.convertCoordForSdb(20.0));
        // Each call adds one listener row from these extras, giving the four rows the query runs
        // over.
        SimpleDB.testListenTable(intent);
    }
}
