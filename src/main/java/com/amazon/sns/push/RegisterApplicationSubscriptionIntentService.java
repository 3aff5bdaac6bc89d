/*
 * Sends a push token to the backend from a background IntentService and, on success, saves the
 * device ARN that the reply carries. Callers use startMe, which packs the token into an intent
 * extra. onHandleIntent reads that extra on the service's worker thread, calls setGcmToken with
 * the app's key hash, app id, platform "android" and state, and parses the response. A status of 1
 * counts as success; any other status, or a call that fails, is only logged.
 */
package com.amazon.sns.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import retrofit.RetrofitError;
import retrofit.client.Response;

import us.ixbebex.selmenex.rule.api.BystanderApiV2;
import us.ixbebex.selmenex.rule.api.helper.RetrofitHelper;
import us.ixbebex.selmenex.shared.util.AppUtils;
import us.ixbebex.selmenex.shared.util.AwsUtils;
import us.ixbebex.selmenex.shared.util.RegisterGcmResponseMessage;
import us.ixbebex.selmenex.shared.util.RestUtils;

/**
 * Sends the GCM token to the backend and stores the SNS device ARN it returns.
 */
public class RegisterApplicationSubscriptionIntentService extends IntentService {

    /**
     * Worker thread name passed by the no-argument constructor, which the system uses when it
     * creates the service from an intent.
     */
    private static final String INTENT = "REGISTER_GCM_INTENT_SERVICE";
    /**
     * The extra key is the enum constant's string form, so startMe and onHandleIntent must both
     * build it the same way.
     */
    private enum KeysEnum { GCM_TOKEN}

    public RegisterApplicationSubscriptionIntentService(String name) {
        super(name);
    }

    public RegisterApplicationSubscriptionIntentService() {
        super(INTENT);
    }


    public static void startMe(Context context, String gcmToken){
        Log.i("m00", "RegisterApplicationSubscriptionIntentService " +  gcmToken);
        Intent intent = new Intent(context, RegisterApplicationSubscriptionIntentService.class);
        intent.putExtra(""+KeysEnum.GCM_TOKEN, gcmToken);
        context.startService(intent);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        BystanderApiV2 bystanderApiV2 = (new RetrofitHelper()).getRestAdapter().create(BystanderApiV2.class);

        String alertPushToken = intent.getStringExtra(""+ KeysEnum.GCM_TOKEN);
        // A null or empty token means nothing is sent and the intent ends silently.
        if(alertPushToken != null && alertPushToken.length() != 0){
            // A blocking network call is acceptable here because onHandleIntent runs off the main
            // thread.
            Response response;
            try {
                response = bystanderApiV2.setGcmToken(
                        AppUtils.getApiKeyHash(),
                        AppUtils.getAppId(this),
                        alertPushToken,
                        "android",
                        AppUtils.getStateIfApplies(this));
            } catch (RetrofitError e) {
                // no network, or the server answered with an error
                Log.i("m00", "token not registered: " + e.getMessage());
                return;
            }
            RegisterGcmResponseMessage registerResponse = RestUtils.getRegisterGcmResponse(response);

            if(registerResponse.getStatus() == 1 ){
                Log.i("m00","arn is: " + registerResponse.getDeviceArn());
                AwsUtils.saveDeviceArn(this, registerResponse.getDeviceArn());
            } else {
                Log.i("m00","womp womp womp");
            }
        }
    }


}
