/*
 * Checks what a boot broadcast starts. boot() sends ACTION_BOOT_COMPLETED, drains the looper and
 * returns the started service class names in start order. services() builds the expected list in
 * argument order. With listening on and one pending video stored, three services start in a set
 * order and one notification is posted. With neither, only the queue service starts.
 */
package us.ixbebex.selmenex.rule.location;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import us.ixbebex.selmenex.rule.common.APP_PREF_KEYS;
import us.ixbebex.selmenex.rule.services.DownloadStreamIntentService;
import us.ixbebex.selmenex.rule.services.PostIncidentTaskService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** After a reboot listening resumes, the report queue is rescheduled, pending videos are downloaded. */
@RunWith(RobolectricTestRunner.class)
public class BootBroadcastReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aBootResumesListeningReschedulesTheQueueAndDownloadsPendingVideos() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("" + APP_PREF_KEYS.LISTENING_ON, true).commit();
        // Stores one pending video id in the private "pendingVideos" preferences file (mode 0).
        app.getSharedPreferences("pendingVideos", 0).edit().putString("pendingvideos", "guid-1").commit();

        // List equality also checks order: tracking first, then the queue, then the download.
        assertEquals(services(LocationTrackingService.class, PostIncidentTaskService.class, DownloadStreamIntentService.class), boot());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void aBootWithListeningOffAndNoPendingVideosOnlyReschedulesTheQueue() {
        // Each test runs in a fresh Robolectric application, so listening is off and no videos are
        // pending here.
        assertEquals(services(PostIncidentTaskService.class), boot());
    }

    /** The host's part: Android announces the boot; the services the app started, in order. */
    private List<String> boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = new ArrayList<>();
        // Drains the started-service queue, oldest first, until it gives null.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(next.getComponent().getClassName());
        }
        return started;
    }

    private static List<String> services(Class<?>... classes) {
        List<String> names = new ArrayList<>();
        for (Class<?> service : classes) {
            names.add(service.getName());
        }
        return names;
    }
}
