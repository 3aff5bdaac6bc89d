/*
 * Turns each push message into a status-bar notification. getIntent copies the GCM extras, as
 * strings, into an Intent for this service; onHandleIntent reads title, message, image URL, type
 * key and JSON extra from it, posts a custom-layout notification whose tap opens a web page for
 * WEB pushes or the news list otherwise, and has Glide fill in the image on the main thread. The
 * notification manager and the id counter are static, so they are shared across service instances.
 */
package us.ixbebex.selmenex.shared.model;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.NotificationTarget;

import org.aclu.mobile.justice.ne.R;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

import us.ixbebex.selmenex.shared.aws.enums.PushNotificationType;
import us.ixbebex.selmenex.shared.ui.NewsItemsActivity;

public class PushNotificationIntentService extends IntentService {
    private static NotificationManager mNotificationManager;
    private static AlarmManager alarmManager;
    /**
     * Increased after each post, so successive pushes get separate ids and stack rather than
     * replace one another.
     */
    private static int NOTIFICATION_ID = 1000;

    private Notification notification;

    /**
     * Cancels the notification whose id follows the first 8 characters of the message intent's collapse key.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            mNotificationManager.cancel(Integer.parseInt(((Intent) m.obj).getStringExtra("collapse_key").substring(8)));
        }
    };

    public PushNotificationIntentService() {
        super("PushNotificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        notification = new Notification(intent);
        setupNotification(getApplicationContext(), intent);
        // Releases the wake lock held for this intent by the WakefulBroadcastReceiver; the image
        // load posted to the main thread may still be pending at this point.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Loads the received push notification into the status bar.
     */
    private void setupNotification(final Context c, final Intent intent) {

        // Read under the lowercase payload keys "message", "title" and "image".
        final String message = intent.getStringExtra("" + PushNotificationType.MESSAGE);
        final String title = intent.getStringExtra("" + PushNotificationType.TITLE);
        final String imageUrl = intent.getStringExtra("" + PushNotificationType.IMAGE);

        // The type extra holds a short key such as "w"; an absent or unknown key maps to MESSAGE,
        // which opens the news list.
        final us.ixbebex.selmenex.shared.enums.PushNotificationType pushNotificationType =
                us.ixbebex.selmenex.shared.enums.PushNotificationType.getValueOfByTypeKey(intent.getStringExtra("" + PushNotificationType.TYPE));

        JSONObject extra = new JSONObject();

        // This is also the view that Glide later updates with the downloaded image in
        // notification_image.
        RemoteViews rv = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_news_item);
        rv.setImageViewResource(R.id.notification_icon, R.mipmap.ic_launcher);
        rv.setTextViewText(R.id.notification_title, title);
        rv.setTextViewText(R.id.notification_message, message);

        // Malformed extra JSON is logged and likewise leaves the empty object in place.
        try {
            // a push without an extra keeps the empty one
            if (intent.getStringExtra("" + PushNotificationType.EXTRA) != null) {
                extra = new JSONObject(intent.getStringExtra("" + PushNotificationType.EXTRA));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final PendingIntent contentIntent = getPendingIntent(pushNotificationType, extra, true);

        final android.app.Notification notification = new android.support.v7.app.NotificationCompat.Builder(c)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContent(rv)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(contentIntent)
                .build();

        // Vibration is added to the defaults; auto-cancel removes the notification when tapped,
        // and only-alert-once keeps later updates, such as the image arriving, from alerting
        // again.
        notification.defaults |= android.app.Notification.DEFAULT_VIBRATE;
        notification.flags |= android.app.Notification.FLAG_AUTO_CANCEL;
        notification.flags |= android.app.Notification.FLAG_ONLY_ALERT_ONCE;

        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // Posts under the current counter and then increments it, e.g. the first push uses id 1000
        // and leaves the counter at 1001.
        mNotificationManager.notify(NOTIFICATION_ID++, notification);

        // NOTIFICATION_ID - 1 is the id just posted, so when the bitmap loads the target re-posts
        // that same notification with the image set.
        final NotificationTarget notificationTarget = new NotificationTarget(getApplicationContext(), rv, R.id.notification_image,
                notification, NOTIFICATION_ID - 1);

        // Glide requests must be started on the main thread while an IntentService works on a
        // background thread, hence the post to the main looper; the launcher icon shows until the
        // image arrives.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Glide.with(getApplicationContext())
                        .load(imageUrl)
                        .asBitmap()
                        .placeholder(R.mipmap.ic_launcher)
                        .into(notificationTarget);
            }
        });
    }

    /**
     * For WEB pushes builds a VIEW intent on the "url" entry of extra, leaving it without data if
     * that entry is missing; every other type opens NewsItemsActivity. Request code 0 with
     * FLAG_UPDATE_CURRENT lets a matching existing PendingIntent be reused with its extras
     * replaced.
     */
    private PendingIntent getPendingIntent(final us.ixbebex.selmenex.shared.enums.PushNotificationType pushNotificationType,
                                           final JSONObject extra, final boolean hasNews) {
        Intent intent;

        if (pushNotificationType == us.ixbebex.selmenex.shared.enums.PushNotificationType.WEB) {
            intent = new Intent(Intent.ACTION_VIEW);
            try {
                intent.setData(Uri.parse(extra.getString("url")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            intent = new Intent(this, NewsItemsActivity.class);
        }

        return PendingIntent.getActivity(this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Builds string for the notification status bar.
     *
     * @param title   The title of the notification
     * @param message The main body (or gist) of the notification
     * @return Entire string suitable for use in the tickerText variable in a scrolling notification.
     */
    private static String getTickerText(String title, String message) {
        // Joins the parts as "title: message", e.g. "Alert: Stay safe".
        StringBuffer tickerText = new StringBuffer();
        tickerText.append(title).append(": ").append(message);
        return tickerText.toString();
    }

    /**
     * Get the intent for this service.
     *
     * @param context       Application context for building intent
     * @param intentFromGcm Intent that's resulted from a GCM message that started our app
     */
    public static Intent getIntent(Context context, Intent intentFromGcm) {
        // Every extra is copied as a string via "" + value, so a null value becomes "null"; each
        // key and value is also logged at debug level.
        Bundle extras = intentFromGcm.getExtras();
        Intent intent = new Intent(context, PushNotificationIntentService.class);
        for (String key : extras.keySet()) {
            intent.putExtra(key, "" + extras.get(key));
            Timber.d("payload %s: %s", key, extras.get(key));
        }
        return intent;
    }

}
