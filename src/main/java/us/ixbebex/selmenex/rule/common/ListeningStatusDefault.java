/*
 * Keeps listening (witness mode) switched on or off and saves that state in the default shared
 * preferences. Turning it on posts a notification that cannot be cleared and a started event on
 * the default EventBus. Turning it off sends a state-0 toggle through WitnessModeIntentService,
 * posts an ended event and cancels notifications. The constructor restores the saved state and
 * turns listening back on if it was on. setListeningIsOn is the entry point that both applies a
 * change and saves it.
 */
package us.ixbebex.selmenex.rule.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.NotificationCompat;

import de.greenrobot.event.EventBus;

import us.ixbebex.selmenex.rule.Bystander;
import us.ixbebex.selmenex.rule.R;
import us.ixbebex.selmenex.rule.api.model.WitnessModeToggle;
import us.ixbebex.selmenex.rule.events.LocationWitnessModeEndedEvent;
import us.ixbebex.selmenex.rule.events.LocationWitnessModeStartedEvent;
import us.ixbebex.selmenex.rule.services.WitnessModeIntentService;
import us.ixbebex.selmenex.shared.dependencies.ListeningStatus;

public class ListeningStatusDefault implements ListeningStatus
{
    private final GoogleCloudMessagingManager googleCloudMessagingManager;

    public ListeningStatusDefault(Context context, GoogleCloudMessagingManager googleCloudMessagingManager)
    {
        this.context = context;
        this.googleCloudMessagingManager = googleCloudMessagingManager;
        // The field initializer to false runs before this body, so the stored value always
        // replaces it. When the stored value is true, the notification and started event are
        // issued again, but the preference is not rewritten.
        listeningIsOn = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("" + APP_PREF_KEYS.LISTENING_ON, false);
        if (listeningIsOn)
        {
            turnOnListening();
        }
    }

    public void setListeningIsOn(boolean listeningIsOn)
    {
        // A call that repeats the current state does nothing, so no duplicate events or service
        // sends happen.
        if (this.listeningIsOn != listeningIsOn)
        {
            if (listeningIsOn)
            {
                turnOnListening();
            }
            else
            {
                turnOffListening();
            }
            // commit saves synchronously, so a restart right after this still sees the new state.
            // The field is updated last, after the on or off work has run.
            SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            prefsEditor.putBoolean("" + APP_PREF_KEYS.LISTENING_ON, listeningIsOn);
            prefsEditor.commit();
            this.listeningIsOn = listeningIsOn;
        }
    }

    private boolean listeningIsOn = false;

    private final Context context;

    public void turnOnListening()
    {
        setupNotification(context);
        EventBus.getDefault().post(new LocationWitnessModeStartedEvent());
    }

    public boolean isListeningIsOn()
    {
        return listeningIsOn;
    }

    public void setupNotification(Context context)
    {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String message = getTickerText(context);
        long when = System.currentTimeMillis();

        Intent notificationIntent = new Intent(context, Bystander.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        Notification notification = new NotificationCompat.Builder(context).setCategory(Notification.CATEGORY_MESSAGE)
                .setContentTitle(context.getString(R.string.app_name)).setContentText(context.getString(R.string.notification_witness_mode_on)).setSmallIcon(R.drawable.app_notification_icon)
                .setPriority(Notification.PRIORITY_DEFAULT).setContentIntent(contentIntent).build();
        // FLAG_NO_CLEAR keeps the notification from being removed by the user's clear-all action
        // while listening is on.
        notification.flags |= Notification.FLAG_NO_CLEAR;

        // Using one fixed id means repeated calls replace the same notification instead of
        // stacking new ones.
        mNotificationManager.notify(C2dmRegistrationUtils.NOTIFICATION_ID_LISTEN_IS_ON, notification);

    }

    public String getTickerText(Context context)
    {
        StringBuffer buffer = new StringBuffer();

        // Builds text such as "<app name> ... <witness mode on text>" from the two string
        // resources.
        buffer.append(context.getResources().getString(R.string.app_name));
        buffer.append(" ... ");
        buffer.append(context.getResources().getString(R.string.notification_witness_mode_on));

        return buffer.toString();
    }

    public void turnOffListening()
    {
        WitnessModeToggle witnessModeToggle = new WitnessModeToggle();
        witnessModeToggle.setState(0);
        WitnessModeIntentService.send(context, witnessModeToggle);
        EventBus.getDefault().post(new LocationWitnessModeEndedEvent());
        cancelNotification();
    }

    public void cancelNotification()
    {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, not only the listening one.
        mNotificationManager.cancelAll();
    }
}
