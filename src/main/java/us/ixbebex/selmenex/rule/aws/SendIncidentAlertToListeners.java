/*
 * Pushes a nearby-incident alert to other listening devices. The incident coordinates in the
 * intent become a bounding box, and SimpleDB returns the device entries inside it. Every entry
 * except this device's own then gets a multiplatform push message built from the intent. The
 * notification type is set to the incident type before any message is built.
 */
package us.ixbebex.selmenex.rule.aws;

import android.content.Intent;
import android.content.res.Resources;

import com.amazonaws.services.simpledb.model.Item;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

import us.ixbebex.selmenex.rule.R;
import us.ixbebex.selmenex.shared.aws.AwsSns;
import us.ixbebex.selmenex.shared.aws.PushSnsIntentService;
import us.ixbebex.selmenex.shared.aws.SimpleDB;
import us.ixbebex.selmenex.shared.aws.enums.MobileJusticeListenField;
import us.ixbebex.selmenex.shared.custom.CustomSettings;
import us.ixbebex.selmenex.shared.enums.PushNotificationType;
import us.ixbebex.selmenex.shared.location.GeoLocation;
import us.ixbebex.selmenex.shared.location.LocationUtils;

/**
 *
 * Sends notification to any idevices, or androids
 *
 */
public class SendIncidentAlertToListeners extends PushSnsIntentService {

    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        setNotificationType(PushNotificationType.INCIDENT.getTypeKey());

        // Coordinates arrive as string extras and are converted to doubles by
        // SimpleDB.convertSdbCoord before the box is built around them.
        String latitudeAsString = intent.getStringExtra("" + MobileJusticeListenField.LATITUDE);
        String longitudeAsString = intent.getStringExtra("" + MobileJusticeListenField.LONGITUDE);
        double latitude = SimpleDB.convertSdbCoord(latitudeAsString);
        double longitude = SimpleDB.convertSdbCoord(longitudeAsString);

        // Get GEO box
        GeoLocation geoLocation = GeoLocation.fromDegrees(latitude, longitude);

        // 1 km radius around the incident, earth radius in km
        GeoLocation[] bbox = geoLocation.boundingCoordinates(CustomSettings.INCIDENT_ALERT_DISTANCE_KM, LocationUtils.EARTH_RADIUS);

        Timber.d("bbox tr: %s, %s bl:%s, %s", bbox[0].getLatitudeInDegrees(), bbox[0].getLongitudeInDegrees(), bbox[1].getLatitudeInDegrees(), bbox[1].getLongitudeInDegrees());

        List<Item> deviceIds;
        try {
            // Any lookup failure is logged and ends the handler before anything is sent, with no
            // retry.
            deviceIds = SimpleDB.getDeviceIds(bbox, this);
        } catch (Exception e) {
            Timber.e(e, "listeners near the incident could not be looked up");
            return;
        }

        // Send notifications
        String myArn = AwsSns.getDeviceArn(this);
        if (deviceIds != null && deviceIds.size() > 0) {
            // get each device arn
            for (Item item: deviceIds) {
                // The SimpleDB item name is used directly as the push target's endpoint ARN.
                String endpointArn = item.getName();
                // don't send to originator
                if (!myArn.equals(endpointArn)) {
                    try {
                        // The payload is rebuilt from the same intent for every recipient, so all
                        // recipients get the same content; a missing string resource skips only
                        // that recipient and the loop goes on.
                        AwsSns.pushMessageToTarget(endpointArn, this.getResources().getString(R.string.notification_incident_nearby_content),
                                createMultiplatformMessage(intent));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void subscribeToTopic(String topicArn, String endpointArn) {
        AwsSns.subscribeToTopic(this, endpointArn, topicArn);
    }

    /**
     * Combines the JSON payload with the localized nearby-incident text through
     * getMultiPlatformMessage from the parent service.
     */
    @Override
    protected String createMultiplatformMessage(Intent intent) {

        String customPayload = createExtraJson(intent);

        String alert = getBaseContext().getResources().getString(R.string.notification_incident_nearby_content);

        return getMultiPlatformMessage(customPayload, alert);
    }

    /**
     * Copies three extras into a JSON object under keys named after the listen-field constants; an
     * extra missing from the intent is put as null, which JSONObject treats as removing the key,
     * so the output may hold fewer keys.
     */
    public String createExtraJson(Intent intent) {

        JSONObject jObject = new JSONObject();
        try {
            jObject.put("" + MobileJusticeListenField.TIME_STAMP, intent.getStringExtra("" + MobileJusticeListenField.TIME_STAMP));
            jObject.put("" + MobileJusticeListenField.LATITUDE, intent.getStringExtra("" + MobileJusticeListenField.LATITUDE));
            jObject.put("" + MobileJusticeListenField.LONGITUDE, intent.getStringExtra("" + MobileJusticeListenField.LONGITUDE));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // After a JSONException the partly filled object is still returned.
        return jObject.toString();
    }
}
