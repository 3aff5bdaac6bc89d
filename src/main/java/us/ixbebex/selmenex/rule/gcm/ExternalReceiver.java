/*
 * Handles two C2DM broadcast actions. REGISTRATION hands the new registration id to the shared
 * GoogleCloudMessagingManager, and RECEIVE turns a push's extras into work for one of two intent
 * services. Incident pushes become a JSON object of latitude, longitude and time stamp, taken
 * either from a JSON EXTRA string or from flat bundle entries, and go to
 * IncidentNotificationIntentService. Every other typed push goes to PushNotificationIntentService,
 * but only while the subscribe preference is on. Both services are started through
 * startWakefulService, so each must call completeWakefulIntent to release the wake lock.
 */
package us.ixbebex.selmenex.rule.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import us.ixbebex.selmenex.rule.common.APP_KEYS;
import us.ixbebex.selmenex.rule.common.SelmenexRuleDependencyInjector;
import us.ixbebex.selmenex.rule.common.GoogleCloudMessagingManager;
import us.ixbebex.selmenex.shared.aws.enums.MobileJusticeListenField;
import us.ixbebex.selmenex.shared.aws.enums.PushNotificationType;
import us.ixbebex.selmenex.shared.model.PushNotificationIntentService;
import us.ixbebex.selmenex.shared.util.Ezpz;

/**
 * Receives GCM registration updates and push messages and hands the messages
 * to the matching notification service.
 */
public class ExternalReceiver  extends WakefulBroadcastReceiver {
    /**
     * Static, so it outlives any single receiver instance; it is overwritten by every push that
     * carries a type key.
     */
    private static Bundle lastBundle = null;

    private GoogleCloudMessagingManager googleCloudMessagingManager;

    public ExternalReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Looked up here, not when created: the host may create receivers before the application's onCreate.
        googleCloudMessagingManager = SelmenexRuleDependencyInjector.getInstance().getGoogleCloudMessagingManager();
        if (intent != null) {
            // Any action other than these two falls through and is ignored.
            if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
                googleCloudMessagingManager.updateRegistrationIfNecessary(intent.getStringExtra("registration_id"));
            } else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
                Bundle extras=intent.getExtras();

                Ezpz.showBundle(intent, "m00");

                // test for null
                if (extras != null && extras.containsKey("" + PushNotificationType.TYPE)) {
                    // Reached only for pushes with a type key; pushes without one start no
                    // service.
                    lastBundle = extras;
                    String message = "";
                    // DEFAULT wins over MESSAGE when both keys are present.
                    if (extras.containsKey("" + PushNotificationType.DEFAULT)) {
                        message = extras.getString("" + PushNotificationType.DEFAULT);
                    } else {
                        message = extras.getString("" + PushNotificationType.MESSAGE);
                    }
                    String type = extras.getString("" + PushNotificationType.TYPE);
                    String extra = extras.getString("" + PushNotificationType.EXTRA);
                    String image = "";
                    // Without an IMAGE key the image stays an empty string.
                    if (extras.containsKey("" + PushNotificationType.IMAGE)) {
                        image = extras.getString("" + PushNotificationType.IMAGE);
                    }

                    Log.d("test", "notification rcvd");
                    Log.d("test", image);
                    // The type is compared with the key from the shared.enums
                    // PushNotificationType, not the aws.enums one used for the bundle keys.
                    if (type.equals(us.ixbebex.selmenex.shared.enums.PushNotificationType.INCIDENT.getTypeKey())) {
                        JSONObject incidentJson = new JSONObject();
                        // With no EXTRA string, the three fields are copied from flat bundle
                        // entries; with one, EXTRA is parsed as a whole.
                        if (extra == null) {
                            try {
                                // JSONObject.put with a null value removes the key, so a missing
                                // bundle entry leaves that field absent.
                                incidentJson.put("" + MobileJusticeListenField.LATITUDE, extras.getString("" + MobileJusticeListenField.LATITUDE));
                                incidentJson.put("" + MobileJusticeListenField.LONGITUDE, extras.getString("" + MobileJusticeListenField.LONGITUDE));
                                incidentJson.put("" + MobileJusticeListenField.TIME_STAMP, extras.getString("" + MobileJusticeListenField.TIME_STAMP));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            try {
                                // If parsing fails, incidentJson stays the empty object created
                                // above and is still passed on.
                                incidentJson = new JSONObject(extra);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Incident pushes bypass the subscription preference checked below.
                        startWakefulService(context, IncidentNotificationIntentService.getIntent(context, incidentJson));
                    } else {
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                        // A missing preference counts as subscribed.
                        boolean subscribed = sharedPref.getBoolean("" + APP_KEYS.SUBCRIBE_TO_NOTIFICATIONS, true);
                        if (subscribed) {
                            // The whole original intent is forwarded, not the parsed fields.
                            startWakefulService(context, PushNotificationIntentService.getIntent(context, intent));
                        }

                    }
                }
            }
        }
    }
}
