/*
 * Builds SNS multi-platform push payloads. Handling an intent only runs the inherited Cognito
 * setup. The message text and optional JSON extras from an intent become one JSON object with a
 * default text and entries for APNS, APNS_SANDBOX and GCM. Each platform entry is itself JSON text
 * carrying the notification type and the extras. The type defaults to the MESSAGE key, and
 * subclasses can change it with setNotificationType() before building.
 */
package us.ixbebex.selmenex.shared.aws;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import us.ixbebex.selmenex.shared.aws.enums.MobileJusticeNotifcationField;
import us.ixbebex.selmenex.shared.enums.PushNotificationType;

public class PushSnsIntentService extends CognitoIntentService {

    private String notificationType;

    public PushSnsIntentService() {
        super();
        notificationType = PushNotificationType.MESSAGE.getTypeKey();
    }

    protected String createMultiplatformMessage(Intent intent) {
        // Both extras are looked up by the enum constants' string forms.
        String extra = intent.getStringExtra(MobileJusticeNotifcationField.EXTRA + "");
        String message = intent.getStringExtra(MobileJusticeNotifcationField.MESSAGE + "");
        return getMultiPlatformMessage(extra, message);
    }

    protected String getMultiPlatformMessage(String extra, String message) {
        // Stays null if building the outer object throws.
        String result = null;

        try {
            JSONObject jsonObj = new JSONObject();

            //Send the default case
            jsonObj.put("default", message);
            // Each platform builder catches its own JSONException, so a failure there only leaves
            // that platform's key out and the result is not null.
            createAppleMessage(jsonObj, message, extra);
            createGoogleMessage(jsonObj, message, extra);

            //OK, tree is now complete
            result = jsonObj.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return result;
    }

    protected void createAppleMessage(JSONObject parent, String message, String extra) {
        JSONObject platformMessage = new JSONObject();
        try {
            //3.) Construct IOS message
            platformMessage.put("alert", message);
            platformMessage.put("sound", "default");

            JSONObject platformContainerMessage = new JSONObject();
            platformContainerMessage.put("aps", platformMessage);
            // Type and extras sit beside "aps" in the container, not inside it.
            addSameStuff(platformContainerMessage, extra);

            //4.) Add device-specific keys ... dev&prod seem to be the same!
            parent.put("APNS", platformContainerMessage.toString());
            parent.put("APNS_SANDBOX", platformContainerMessage.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void createGoogleMessage(JSONObject parent, String message, String extra) {
        JSONObject platformMessage = new JSONObject();

        try {
            platformMessage.put("message", message);
            // For GCM the type and extras go inside "data", next to "message".
            addSameStuff(platformMessage, extra);

            JSONObject platformContainerMessage = new JSONObject();
            platformContainerMessage.put("data", platformMessage);

            //2.) Add device-specific keys
            parent.put("GCM", platformContainerMessage.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    protected void addSameStuff(JSONObject platformMessage, String extra) throws JSONException {
        JSONObject jsonExtras;
        // Null or empty extras become an empty object. Non-empty text must be a JSON object:
        // malformed text throws, and the caller then omits that platform's entry.
        if (extra != null && extra.length() > 0) {
            jsonExtras = new JSONObject(extra);
        } else {
            jsonExtras = new JSONObject();
        }

        platformMessage.put(us.ixbebex.selmenex.shared.aws.enums.PushNotificationType.TYPE + "", notificationType);
        platformMessage.put(us.ixbebex.selmenex.shared.aws.enums.PushNotificationType.EXTRA + "", jsonExtras);
    }

    protected void setNotificationType(String notificationType){
        // Only affects payloads built after this call, because addSameStuff() reads the field each
        // time.
        this.notificationType =notificationType;
    }
}
