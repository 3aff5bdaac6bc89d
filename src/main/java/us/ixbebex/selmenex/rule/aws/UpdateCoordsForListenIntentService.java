/*
 * Records this device's current coordinates for listening. start() puts the endpoint ARN, a
 * registration id, latitude, longitude and a GMT time stamp into the intent. The service then
 * hands the whole intent to SimpleDB.updateCoords and prints and drops any failure.
 */
package us.ixbebex.selmenex.rule.aws;

import android.content.Context;
import android.content.Intent;

import us.ixbebex.selmenex.shared.aws.AwsSns;
import us.ixbebex.selmenex.shared.aws.CognitoIntentService;
import us.ixbebex.selmenex.shared.aws.SimpleDB;
import us.ixbebex.selmenex.shared.aws.enums.MobileJusticeListenField;
import us.ixbebex.selmenex.shared.util.TimeUtils;

/**
 * 
 * Updates this device's coordinates for listening
 *
 */
public class UpdateCoordsForListenIntentService extends CognitoIntentService {

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);

        try {
            SimpleDB.updateCoords(this, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void start(Context context, double lat, double lng, String registrationId) {
        Intent intent = new Intent(context, UpdateCoordsForListenIntentService.class);
        // The ARN is read on the caller's side when start() runs, not later inside the service.
        intent.putExtra("" + MobileJusticeListenField.APP_ARN, AwsSns.getDeviceArn(context));
        intent.putExtra("" + MobileJusticeListenField.GUID, registrationId);
        // Latitude and longitude are stored as double extras, whereas SendIncidentAlertToListeners
        // reads its coordinates as string extras.
        intent.putExtra("" + MobileJusticeListenField.LATITUDE, lat);
        intent.putExtra("" + MobileJusticeListenField.LONGITUDE, lng);
        // The time stamp is taken when start() is called, so it marks the request rather than the
        // moment SimpleDB stores it.
        intent.putExtra("" + MobileJusticeListenField.TIME_STAMP, TimeUtils.getGmtCurrentTimeStamp(false));
        context.startService(intent);
    }
}
