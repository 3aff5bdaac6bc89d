/*
 * Posts a nearby-incident notification whose tap opens a maps URL at the incident's coordinates,
 * then withdraws it after a fixed delay. ExternalReceiver builds the start intent with getIntent,
 * which copies latitude, longitude and time stamp from a JSON object into string extras.
 * onHandleIntent then posts the notification on the IntentService worker thread and releases the
 * receiver's wake lock. The hashCode of the time-stamp string is the notification id both when
 * posting and when cancelling, so each incident time gets its own notification.
 */
package us.ixbebex.selmenex.rule.gcm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import org.json.JSONObject;

import us.ixbebex.selmenex.rule.R;
import us.ixbebex.selmenex.shared.aws.SimpleDB;
import us.ixbebex.selmenex.shared.aws.enums.MobileJusticeListenField;
import us.ixbebex.selmenex.shared.custom.CustomSettings;

/**
 * Shows a notification for a nearby incident
 * Provides option to view its location on a map
 */
public class IncidentNotificationIntentService extends IntentService {

    /**
     * Passed to IntentService as the worker thread's name.
     */
    private static final String INTENT = "SEND_VIDEO";
    private static AlarmManager alarmManager;
    /**
     * Filled lazily by setupNotification; the handler below reads mNotificationManager, so it
     * depends on setupNotification having run first.
     */
    private static NotificationManager mNotificationManager;


    public IncidentNotificationIntentService() {
        super(IncidentNotificationIntentService.INTENT);

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        setupNotification(getApplicationContext(), intent);
        // Runs after the notification is posted and the delayed cancel is scheduled, releasing the
        // wake lock taken by startWakefulService.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void setupNotification(Context context, Intent intent) {
        //Notification Manager

        if (alarmManager == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        int icon = R.drawable.app_notification_icon;
        CharSequence tickerText = getTickerText(context);
        long when = System.currentTimeMillis();
        CharSequence contentTitle = context.getResources().getString(R.string.app_name);
        CharSequence contentText = context.getResources().getString(R.string.notification_incident_nearby_content);


        Intent notificationIntent = generateMapIntent(intent);

        // Request code 0 and no flags mean an equal pending intent is reused; because intent
        // equality compares the data URI, different coordinates get distinct pending intents.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        long[] vibePattern = {1000, 200, 200, 200, 200};
        Notification notification = new NotificationCompat.Builder(context)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(contentText)
                .setSmallIcon(R.drawable.app_notification_icon)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(contentIntent)
                .build();


        // Adds the device's default vibration to the built notification.
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        /**
         * Use incident time to identify notification - so that individual notifications can be deleted
         */
        mNotificationManager.notify(intent.getStringExtra("" + MobileJusticeListenField.TIME_STAMP).hashCode(), notification);
        // The delay is CustomSettings.INCIDENT_NOTIFICATION_EXPIRATION milliseconds; the message
        // carries the original intent so the handler can rebuild the id.
        handler.sendMessageDelayed(handler.obtainMessage(0, intent), CustomSettings.INCIDENT_NOTIFICATION_EXPIRATION);
    }

    private static String getTickerText(Context context) {
        StringBuilder ticker = new StringBuilder();
        String appName = context.getString(R.string.app_name);
        // The ticker resource is formatted with the app name as its argument.
        String nearbyPrefix = context.getString(R.string.notification_incident_ticker_text,appName);
        ticker.append(nearbyPrefix);
        return ticker.toString();
    }

    /**
     * clears a posted notification once its delayed message arrives
     */
    private final Handler handler = new Handler() {
        // Bound to the looper of the thread that constructed the service, since the field
        // initializer uses the no-argument Handler constructor.
        @Override
        public void handleMessage(Message m) {
            // Rebuilds the id from the same time-stamp extra used by notify, so only that
            // notification is cancelled.
            mNotificationManager.cancel(((Intent) m.obj).getStringExtra("" + MobileJusticeListenField.TIME_STAMP).hashCode());

        }
    };

    /**
     * Coordinate strings pass through SimpleDB.convertSdbCoord and form a query such as
     * q=+40.5,+-73.9 for latitude 40.5 and longitude -73.9, which is opened with ACTION_VIEW.
     */
    private static Intent generateMapIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        String lat = extras.getString("" + MobileJusticeListenField.LATITUDE);
        String lon = extras.getString("" + MobileJusticeListenField.LONGITUDE);
        double latitude = SimpleDB.convertSdbCoord(lat);
        double longitude = SimpleDB.convertSdbCoord(lon);
        Intent i = new Intent(Intent.ACTION_VIEW);
        StringBuffer uriSb = new StringBuffer();
        uriSb.append("http://maps.google.com/maps?q=");
        uriSb.append("+" + latitude + "," + "+" + longitude);
        i.setData(Uri.parse(uriSb.toString()));
        return i;
    }

    /**
     * Copies the three fields as string extras; a null object yields an intent with no extras.
     */
    public static Intent getIntent(Context context,JSONObject incidentJson) {
        Intent intent = new Intent(context, IncidentNotificationIntentService.class);

        if(incidentJson!=null) {
            // getString throws on a missing key, and the catch keeps any extras already copied, so
            // the intent can hold only some of the three.
            try {
                intent.putExtra("" + MobileJusticeListenField.LATITUDE, incidentJson.getString("" + MobileJusticeListenField.LATITUDE));
                intent.putExtra("" + MobileJusticeListenField.LONGITUDE, incidentJson.getString("" + MobileJusticeListenField.LONGITUDE));
                intent.putExtra("" + MobileJusticeListenField.TIME_STAMP, incidentJson.getString("" + MobileJusticeListenField.TIME_STAMP));
            } catch (Throwable t) {
                Log.e("My App", "Could not parse malformed JSON:");
            }
        }
        return intent;
    }
}
