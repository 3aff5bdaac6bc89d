/*
 * On creation, registers the device with Google Cloud Messaging if the manager reports a
 * first-time registration. The returned id is stored in the shared GoogleCloudMessagingManager and
 * passed to RegisterApplicationSubscriptionIntentService. Separately, the static saveToLog path
 * posts an incident notification that uses a custom RemoteViews layout, fills its image
 * asynchronously through Glide, and opens a maps URL when tapped. The notification id is the
 * time-stamp extra without its first eight characters, parsed as an int. The handler cancels by
 * the collapse_key extra reduced the same way, so both suffixes must match to clear the same
 * notification.
 */
package us.ixbebex.selmenex.rule.gcm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.amazon.sns.push.RegisterApplicationSubscriptionIntentService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.NotificationTarget;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import us.ixbebex.selmenex.rule.R;
import us.ixbebex.selmenex.rule.common.SelmenexRuleDependencyInjector;
import us.ixbebex.selmenex.rule.common.GoogleCloudMessagingManager;
import us.ixbebex.selmenex.shared.aws.SimpleDB;
import us.ixbebex.selmenex.shared.aws.enums.MobileJusticeListenField;
import us.ixbebex.selmenex.shared.custom.CustomSettings;

public class MessageReceivingService extends Service {

    private static AlarmManager alarmManager;
    /**
     * Filled lazily by setupNotification; the handler reads mNotificationManager, so a
     * notification must have been set up first.
     */
    private static NotificationManager mNotificationManager;
    private GoogleCloudMessaging gcm;
    private GoogleCloudMessagingManager googleCloudMessagingManager;

    /**
     * clears a notification, identified by its collapse key
     */
    private final Handler handler = new Handler() {
        // Runs on the looper of the thread that constructed the service.
        @Override
        public void handleMessage(Message m) {
            // substring(8) drops eight characters, so collapse key incident42 yields 42; a key
            // under nine characters or a non-numeric remainder throws.
            mNotificationManager.cancel(Integer.parseInt(((Intent) m.obj).getStringExtra("collapse_key").substring(8)));
        }
    };


    public MessageReceivingService() {
        // This runs at construction, so the injector must already hold the manager when the system
        // instantiates the service.
        googleCloudMessagingManager = SelmenexRuleDependencyInjector.getInstance().getGoogleCloudMessagingManager();
    }

    public void onCreate() {
        super.onCreate();

        // The base context is attached before onCreate but is not yet available in the
        // constructor, so the GCM instance is obtained here.
        gcm = GoogleCloudMessaging.getInstance(this.getBaseContext());
        Log.i("m00", "first time? " + googleCloudMessagingManager.isFirstTimeRegistration());
        // Otherwise the service is created without contacting GCM.
        if(googleCloudMessagingManager.isFirstTimeRegistration()){
            register();
        }


    }


    /**
     * Posts the notification through setupNotification using the caller's context; the intent must
     * carry time-stamp, latitude and longitude extras.
     */
    protected static void saveToLog(Intent intent, Context context) {
        Bundle extras = intent.getExtras();
        setupNotification(context, intent);
    }

    private void register() {
        Log.i("m00","register gcm");
        // gcm.register blocks, so it runs on an AsyncTask. An IOException is logged and skips both
        // storing the id and starting the subscription service; the task still returns true.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    if (gcm != null) {
                        final String regid = gcm.register(CustomSettings.getProjectId(MessageReceivingService.this));
                        Log.i("m00", "MessageReceivingService - setRegistrationId " + regid);
                        googleCloudMessagingManager.setRegistrationId(regid);
                        RegisterApplicationSubscriptionIntentService.startMe(getApplicationContext(), regid);

                    }

                } catch (IOException ex) {
                    Log.i("Registration Error", ex.getMessage());
                }
                return true;
            }
        }.execute(null, null, null);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service can only be started.
        return null;
    }


    private static void setupNotification(Context context, Intent intent) {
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
        CharSequence contentTitle = context.getResources().getString(R.string.app_name);
        CharSequence contentText = context.getResources().getString(R.string.notification_incident_nearby_content);
        long when = System.currentTimeMillis();


        // Through setContent below, this layout becomes the notification's view, showing the fixed
        // texts Title and Message and an image slot that is filled later.
        RemoteViews rv = new RemoteViews(context.getPackageName(),
                R.layout.notification_news_item);
        rv.setImageViewResource(R.id.notification_icon, R.drawable.app_notification_icon);
        rv.setTextViewText(R.id.notification_title, "Title");
        rv.setTextViewText(R.id.notification_message, "Message");
        Intent notificationIntent = generateMapIntent(intent);

        // Request code 0 and no flags mean an equal pending intent is reused; the data URI differs
        // for each coordinate pair.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        Bitmap icond = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.app_notification_icon);
        Notification notification = new NotificationCompat.Builder(context)
                .setTicker(tickerText)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSmallIcon(icon)
                .setContentIntent(contentIntent)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setContent(rv)
                .setWhen(when)
                .build();


        // The id drops the first eight characters of the time stamp and parses the rest, so
        // abcdefgh42 gives 42; a value that is too short, non-numeric or beyond int range throws.
        mNotificationManager.notify(Integer.parseInt(intent.getStringExtra("" + MobileJusticeListenField.TIME_STAMP).substring(8)), notification);

        // Given the same id and notification, Glide's target sets the loaded bitmap into
        // notification_image and re-posts under that id, updating the existing notification.
        NotificationTarget notificationTarget = new NotificationTarget(
                context,
                rv,
                R.id.notification_image,
                notification,
                Integer.parseInt(intent.getStringExtra("" + MobileJusticeListenField.TIME_STAMP).substring(8)));

        // The image loads asynchronously, so the notification first appears before the image
        // arrives.
        Glide.with(context)
                .load("https://storage.googleapis.com/gweb-uniblog-publish-prod/static/blog/images/google-200x200.7714256da16f.png")
                .asBitmap()
                .into(notificationTarget);

    }

    private static String getTickerText(Context context) {
        StringBuffer ticker = new StringBuffer();
        // The app name and ticker text are joined with no separator and no format argument.
        ticker.append(context.getResources().getString(
                R.string.app_name))
                .append(
                        context.getResources().getString(
                                R.string.notification_incident_ticker_text));
        return ticker.toString();
    }


    /**
     * Builds a maps query such as q=+12.5,+-3.25 from converted coordinates 12.5 and -3.25.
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

}
