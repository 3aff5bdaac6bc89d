/*
 * Tells the server that recording has started at a location: start formats the location as a
 * coordinate string in an intent extra, and the service posts it with the app and device
 * identifiers. The server's reply is only logged, and a failed request is dropped without retry.
 */
package us.ixbebex.selmenex.rule.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import retrofit.client.Response;

import us.ixbebex.selmenex.rule.api.BystanderApiV2;
import us.ixbebex.selmenex.rule.api.helper.RetrofitHelper;
import us.ixbebex.selmenex.rule.api.model.IncidentItemsV2;
import us.ixbebex.selmenex.shared.util.AppUtils;
import us.ixbebex.selmenex.shared.util.AwsUtils;
import us.ixbebex.selmenex.shared.util.FlipResponseMessage;
import us.ixbebex.selmenex.shared.util.RestUtils;

public class StartRecordingIntentService extends IntentService {

    private static final String TAG = "StartRecordingIntentService";
    private static IncidentItemsV2 incidentItems;

    public StartRecordingIntentService(String name) {
        super(TAG);
    }

    public StartRecordingIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        BystanderApiV2 service = new RetrofitHelper().getRestAdapter().create(BystanderApiV2.class);

        // The extra key is the enum constant's name, matching the one written in start.
        String locationCoordinates = intent.getStringExtra(""+KeysEnum.LOCATION_COORDINATES);

        Response response;

        try {
            response = service.startRecording(
                    AppUtils.getApiKeyHash(),
                    AppUtils.getAppId(this),
                    AwsUtils.getDeviceArn(this),
                    locationCoordinates
            );
        } catch(Exception e) {
            e.printStackTrace();
            return;
        }

        FlipResponseMessage responseMessage = RestUtils.getResponseStatus(response);
        Log.d("m00", "flip! "+responseMessage.getMessage());
    }

    /**
     * Latitude then longitude joined by a comma, so 40.5 and -73.25 give "40.5,-73.25"; a null
     * location throws here.
     */
    private static String formatLocation(Location location) {
        StringBuffer sb = new StringBuffer();
        sb.append(location.getLatitude()).append(",").append(location.getLongitude());
        return sb.toString();
    }

    /**
     * Formatting happens on the caller's thread before the intent is sent; only the string crosses
     * to the service.
     */
    public static void start(Context context, Location location) {
        Intent intent = new Intent(context, StartRecordingIntentService.class);
        intent.putExtra(""+(KeysEnum.LOCATION_COORDINATES), formatLocation(location));
        context.startService(intent);
    }

    /**
     * Its constant names the intent extra shared by start and onHandleIntent.
     */
    private enum KeysEnum {
        LOCATION_COORDINATES
    }
}
