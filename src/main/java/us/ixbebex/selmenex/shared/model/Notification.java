/*
 * Immutable push notification record that is built either from values or from an Intent's extras,
 * and written back into an Intent under the same dashed keys, such as "time-stamp", so it can pass
 * between components. The extra string holds JSON from which the filename and url are read on
 * demand.
 */
package us.ixbebex.selmenex.shared.model;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import us.ixbebex.selmenex.shared.aws.enums.MobileJusticeNotifcationField;
import us.ixbebex.selmenex.shared.enums.PushNotificationType;

public class Notification {
    private final String message;

    private final String extra;

    private final String timeStamp;

    private final PushNotificationType pushNotificationType;

    private final String itemId;

    public Notification(
            final PushNotificationType pushNotificationType,
            final String message,
            final String extra,
            final String timeStamp,
            final String itemId) {
        this.message = message;
        this.extra = extra;
        this.timeStamp = timeStamp;
        this.itemId = itemId;
        this.pushNotificationType = pushNotificationType;
    }

    /**
     * Every value is read as a string under the field's formatted name; the type extra carries a
     * short type key, so a missing or unrecognised key yields MESSAGE.
     */
    public Notification(Intent intent) {
        Bundle extras = intent.getExtras();

        message = extras.getString("" + MobileJusticeNotifcationField.MESSAGE);

        extra = extras.getString("" + MobileJusticeNotifcationField.EXTRA);

        timeStamp = extras.getString("" + MobileJusticeNotifcationField.TIME_STAMP);

        pushNotificationType = PushNotificationType.getValueOfByTypeKey(extras.getString("" + MobileJusticeNotifcationField.TYPE));
        itemId = extras.getString("" + MobileJusticeNotifcationField.ITEM_ID);
    }

    public String getExtra() {
        return extra;
    }

    public String getItemId() {
        return itemId;
    }

    /**
     * Parses extra again on each call; if it is not JSON or has no "filename" entry, the exception
     * is logged and an empty string is returned.
     */
    public String getFilename() {
        String retval = "";
        try {
            JSONObject json_object = new JSONObject(extra);
            retval = json_object.get("filename").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retval;
    }

    /**
     * Same parsing as getFilename, reading the "url" entry instead.
     */
    public String getUrl() {
        String retval = "";
        try {
            JSONObject json_object = new JSONObject(extra);
            retval = json_object.get("url").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retval;
    }

    public String getMessage() {
        return message.trim();
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public PushNotificationType getType() {
        return pushNotificationType;
    }

    /**
     * Writes the type as its short key rather than its name, so the Intent constructor can map it
     * back; the message goes in already trimmed.
     */
    public void loadIntoBundle(Intent in_this_intent) {
        in_this_intent.putExtra("" + MobileJusticeNotifcationField.TYPE, "" + getType().getTypeKey());
        in_this_intent.putExtra("" + MobileJusticeNotifcationField.EXTRA, getExtra());
        in_this_intent.putExtra("" + MobileJusticeNotifcationField.MESSAGE, getMessage());
        in_this_intent.putExtra("" + MobileJusticeNotifcationField.TIME_STAMP, getTimeStamp());
        in_this_intent.putExtra("" + MobileJusticeNotifcationField.ITEM_ID, getItemId());
    }
}
