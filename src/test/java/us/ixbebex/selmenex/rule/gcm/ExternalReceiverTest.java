/*
 * Checks how pushed messages become notifications. push broadcasts a message with the receive
 * action and drains the looper. run takes the service the receiver started, checks it is the
 * expected class, runs it at once and checks that the receiver's wake lock is released. An
 * incident alert ("i") opens a map view of its coordinates and is cancelled after an hour.
 * Messages "w" and "m" show their title and text and open the extra's url, or the news list. An
 * unsubscribed user gets no service started. Notifications pile up in the shadow manager during a
 * test, so they are read by index.
 */
package us.ixbebex.selmenex.rule.gcm;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

import us.ixbebex.selmenex.rule.common.APP_KEYS;
import us.ixbebex.selmenex.shared.aws.SimpleDB;
import us.ixbebex.selmenex.shared.model.PushNotificationIntentService;
import us.ixbebex.selmenex.shared.ui.NewsItemsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A pushed message shows its notice; a pushed incident-nearby alert opens the place and expires. */
@RunWith(RobolectricTestRunner.class)
public class ExternalReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void anIncidentNearbyOpensThePlaceOnAMapAndExpiresAfterAnHour() throws Exception {
        JSONObject extra = new JSONObject()
                .put("latitude", SimpleDB.convertCoordForSdb(41.25))
                .put("longitude", SimpleDB.convertCoordForSdb(-95.93))
                .put("time-stamp", "20261218120000");
        // The extra travels as one JSON string, with the coordinates in SDB format.
        push(new Intent().putExtra("type", "i").putExtra("default", "An incident nearby").putExtra("extra", extra.toString()));
        run(IncidentNotificationIntentService.class);

        Notification notice = shadowOf(notifications).getAllNotifications().get(0);
        Intent opens = shadowOf(notice.contentIntent).getSavedIntent();
        // The notice opens a view intent whose URL holds the coordinates turned back from SDB
        // format into degrees.
        assertEquals(Intent.ACTION_VIEW, opens.getAction());
        assertEquals("http://maps.google.com/maps?q=+41.25,+-95.93", opens.getDataString());

        // After 59 simulated minutes the notice is still posted. One more minute and it is gone,
        // so it expires at 60 minutes and no sooner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59));
        assertEquals(1, shadowOf(notifications).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void aMessageShowsItsTitleAndTextAndOpensItsLinkOrTheNews() throws Exception {
        push(new Intent().putExtra("type", "w").putExtra("title", "Know your rights").putExtra("message", "New page")
                .putExtra("image", "http://127.0.0.1:9/none.png").putExtra("extra", "{\"url\":\"https://example.org/rights\"}"));
        run(PushNotificationIntentService.class);
        Notification notice = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Know your rights", shadowOf(notice).getContentTitle());
        assertEquals("New page", shadowOf(notice).getContentText());
        // The extra's url becomes the data the notice opens.
        assertEquals("https://example.org/rights", shadowOf(notice.contentIntent).getSavedIntent().getDataString());

        // An empty extra holds no url, so this notice opens NewsItemsActivity instead.
        push(new Intent().putExtra("type", "m").putExtra("title", "News").putExtra("message", "Read on").putExtra("extra", "{}"));
        run(PushNotificationIntentService.class);
        Intent opens = shadowOf(shadowOf(notifications).getAllNotifications().get(1).contentIntent).getSavedIntent();
        assertEquals(NewsItemsActivity.class.getName(), opens.getComponent().getClassName());

        // With no extra at all, the notice is still posted with its text.
        push(new Intent().putExtra("type", "m").putExtra("title", "News").putExtra("message", "No extra"));
        run(PushNotificationIntentService.class);
        assertEquals("No extra", shadowOf(shadowOf(notifications).getAllNotifications().get(2)).getContentText());

        // commit writes the preference at once, before the push. With the subscription off, the
        // receiver starts no service.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("" + APP_KEYS.SUBCRIBE_TO_NOTIFICATIONS, false).commit();
        push(new Intent().putExtra("type", "m").putExtra("title", "News").putExtra("message", "Unsubscribed"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void anIncidentNoticeIsPostedUnderItsTimeStampsLastDigits() {
        // The notice id is the last six characters of the time-stamp string: here that gives
        // 120000.
        MessageReceivingService.saveToLog(new Intent().putExtra("latitude", SimpleDB.convertCoordForSdb(41.25))
                .putExtra("longitude", SimpleDB.convertCoordForSdb(-95.93)).putExtra("time-stamp", "20261218120000"), app);
        assertNotNull(shadowOf(notifications).getNotification(120000));
    }

    /** The host's part: GCM delivers the pushed message to the app's receiver. */
    private void push(Intent message) {
        // Sets the action on the given intent and broadcasts it. idle() then runs the receiver's
        // onReceive.
        app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the service the receiver started, as Android would. */
    private void run(Class<? extends IntentService> service) {
        // The next queued service must be the expected class, so a missing or different start
        // fails the test here.
        Intent intent = shadowOf(app).getNextStartedService();
        assertTrue(intent.getComponent().getClassName().equals(service.getName()));
        Robolectric.buildIntentService(service, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        // The most recent wake lock created must be released once the service has run and the
        // looper is drained.
        assertFalse("the receiver's wake lock is released", ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
