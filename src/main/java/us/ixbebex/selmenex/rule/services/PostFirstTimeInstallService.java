/*
 * Reports a first install to the server once per install: start checks a flag in default shared
 * preferences and only launches the service while the flag is unset, and the service sets the flag
 * only after the server answers with status 1. A network exception or any other status leaves the
 * flag clear, so the next start call tries again.
 */
package us.ixbebex.selmenex.rule.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import retrofit.client.Response;

import us.ixbebex.selmenex.rule.api.BystanderApiV2;
import us.ixbebex.selmenex.rule.api.helper.RetrofitHelper;
import us.ixbebex.selmenex.shared.util.AppUtils;
import us.ixbebex.selmenex.shared.util.FlipResponseMessage;
import us.ixbebex.selmenex.shared.util.RestUtils;

public class PostFirstTimeInstallService extends IntentService {

    private static final String TAG = "PostFirstTimeInstallService";

    private static boolean firstTimeInstallRegistered = false;
    private static final String KEY_APP_INSTALL_REGISTERED = "KEY_APP_INSTALL_REGISTERED";

    /**
     * The name argument is ignored; both constructors use the fixed tag.
     */
    public PostFirstTimeInstallService(String name) {
        super(TAG);
    }

    public PostFirstTimeInstallService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        BystanderApiV2 service = new RetrofitHelper().getRestAdapter().create(BystanderApiV2.class);

        String hash = AppUtils.getApiKeyHash();
        String appId = AppUtils.getAppId(this);
        String deviceType = "android";
        String version = "5.0.0";

        Log.d("m00", "start handle intent!");

        Response response;

        try {
            // Any exception from the call ends the run without touching the flag.
            response = service.firstTimeInstall(hash, appId, deviceType, version);
        } catch(Exception e) {
            e.printStackTrace();
            return;
        }

        FlipResponseMessage responseMessage = RestUtils.getResponseStatus(response);
        if(responseMessage.getStatus() == 1) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
            // commit writes the flag synchronously before the service finishes.
            editor.putBoolean(KEY_APP_INSTALL_REGISTERED, true).commit();
        }
    }

    /**
     * Post the first time install info at most one time per install.
     */
    public static void start(Context context) {

        // The static field caches the value read here; each call rereads preferences first, so the
        // cached value never decides the outcome.
        firstTimeInstallRegistered = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_APP_INSTALL_REGISTERED, false);
        if(!firstTimeInstallRegistered) {
            Intent intent = new Intent(context, PostFirstTimeInstallService.class);
            context.startService(intent);
        }
    }

}
