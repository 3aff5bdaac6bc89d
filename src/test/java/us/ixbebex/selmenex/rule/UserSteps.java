/*
 * Test helpers that act as the device and the user. launch builds the main activity through
 * Robolectric and drains the main looper; launchAccepted builds on it, clicking the licence
 * dialog's positive button when licence finds one and granting whatever permissions the activity
 * last asked for. sendReport walks the report journey page by page, hands the journey's result
 * back to the launching activity, then runs the posting service until the stored incident queue is
 * empty or the wait runs out. All helpers read Robolectric's application-wide queues of started
 * activities and services, so each read takes what it returns off the queue.
 */
package us.ixbebex.selmenex.rule;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import us.ixbebex.selmenex.rule.api.model.IncidentItemsV2;
import us.ixbebex.selmenex.rule.services.PostIncidentTaskService;
import us.ixbebex.selmenex.shared.custom.CustomSettings;
import us.ixbebex.selmenex.start.Start;
import us.ixbebex.util.journey.activity.JourneyActivity;

import static org.robolectric.Shadows.shadowOf;
import static us.ixbebex.util.journey.JourneyTesting.tap;
import static us.ixbebex.util.journey.JourneyTesting.widget;

/** What the tests do as the device and the user: launch the app, answer the licence and permission prompts. */
public final class UserSteps {

    /**
     * The back camera is registered before the activity is built because setup() runs create,
     * start and resume in one go. idle() then runs what those steps posted to the main looper. A
     * null intent, as launchAccepted passes, builds the activity with Robolectric's default
     * intent.
     */
    static Bystander launch(Intent intent) {
        Start.addBackCamera();
        Bystander bystander = Robolectric.buildActivity(Bystander.class, intent).setup().get();
        idle();
        return bystander;
    }

    /** Launches, accepts the licence with its button and allows the permissions asked for. */
    public static Bystander launchAccepted() {
        Bystander bystander = launch(null);
        // When no showing dialog holds the eula view, licence() gives null and the licence step is
        // skipped.
        if (licence() != null) {
            licence().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        // Only the last permission request is answered. If the activity asked for nothing, it is
        // returned as it is.
        ShadowActivity.PermissionsRequest request = shadowOf(bystander).getLastRequestedPermission();
        if (request == null) {
            return bystander;
        }
        // Granting at application level makes later permission checks pass. The activity's
        // callback is also called by hand, with a result array of the same length as the request
        // and every entry set to granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        bystander.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        idle();
        // Drops the activities started during launch, so a test's first nextActivity() sees only
        // what the test itself caused.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return bystander;
    }

    /**
     * Gives the first dialog that is still showing and contains the eula view, or null.
     * ShadowDialog keeps every dialog shown so far, so the isShowing check skips dismissed ones.
     */
    static AlertDialog licence() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.eula) != null) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** The last shown dialog with this title. */
    static AlertDialog dialog(String title) {
        // found is overwritten on each match, so the last matching dialog in show order wins. The
        // result is null when none matches.
        AlertDialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog && title.equals(shadowOf((AlertDialog) dialog).getTitle().toString())) {
                found = (AlertDialog) dialog;
            }
        }
        return found;
    }

    /**
     * Drains the started-service queue, so a second call returns only services started after the
     * first. Names are full class names in start order.
     */
    public static List<String> startedServices() {
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    /**
     * Takes the oldest unread started activity off the queue, or gives null when there is none.
     */
    static Intent nextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The build's app id is read once at start; a flavour's test sets the one it needs. */
    static void setAppId(String appId) throws Exception {
        // The static field is written by reflection, whatever its access. The null target works
        // only because the field is static.
        Field field = CustomSettings.class.getDeclaredField("app_id");
        field.setAccessible(true);
        field.set(null, appId);
    }

    /**
     * Taps Report and fills the report as a user does: today at 14:30, the map panned dx pixels east of where
     * it opens, a stop with a badge, the description, a contact. Sends it, and runs the delivery task the app
     * schedules as Play services would, until the queue is empty.
     */
    public static void sendReport(Bystander bystander, float dx, String description) throws Exception {
        // The report screen is started for result, so its intent comes from the for-result queue.
        // The journey is built as a separate activity, and the same intent is used at the end to
        // return the result.
        bystander.findViewById(R.id.menu_report).performClick();
        Intent intent = shadowOf(bystander).getNextStartedActivityForResult().intent;
        JourneyActivity journey = Robolectric.buildActivity(JourneyActivity.class, intent).setup().get();
        Calendar today = Calendar.getInstance();
        ((DatePicker) widget(journey, "incident_date")).updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) widget(journey, "incident_time")).setHour(14);
        ((TimePicker) widget(journey, "incident_time")).setMinute(30);
        View map = widget(journey, "incident_location");
        // Lets three simulated seconds pass before the map is touched or its place is set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // With dx at 0 no gesture is sent and the map keeps its opening place. Otherwise the touch
        // goes down at x = dx + 10 and up at x = 10, both at y = 10. With dx = 20 the touch goes
        // down at 30 and up at 10, dragging the tiles 20 pixels west so ground east of the start
        // comes into view.
        if (dx != 0) {
            View tiles = ((ViewGroup) map.findViewById(R.id.map_container)).getChildAt(0);
            long now = SystemClock.uptimeMillis();
            tiles.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, dx + 10, 10, 0));
            tiles.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        // On each page the fields are set before the Next tap that moves on from it.
        map.findViewById(R.id.button_set_location).performClick();
        tap(journey, R.id.journey_next);
        tap(journey, "I saw someone stopped or searched");
        ((EditText) widget(journey, "officer_badge")).setText("B-1234");
        tap(journey, R.id.journey_next);
        ((EditText) widget(journey, "description")).setText(description);
        tap(journey, R.id.journey_next);
        ((EditText) widget(journey, "contact_name")).setText("Ann Lee");
        ((EditText) widget(journey, "contact_email")).setText("ann@example.org");
        ((EditText) widget(journey, "contact_phone")).setText("5550100");
        tap(journey, "Send report");
        // Robolectric does not pass a finished activity's result to the one that started it. The
        // journey's result code and intent are handed over here, as the system would.
        shadowOf(bystander).receiveResult(intent, shadowOf(journey).getResultCode(), shadowOf(journey).getResultIntent());

        // Polls up to 200 times, 25 ms apart (about 5 s), for the delivery task among started
        // services. Any other service started in the meantime is taken off the queue and ignored.
        Intent task = null;
        for (int i = 0; i < 200 && task == null; i++) {
            Thread.sleep(25);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            task = started != null && PostIncidentTaskService.class.getName().equals(started.getComponent().getClassName()) ? started : null;
        }
        // startCommand(0, 1) passes no flags and start id 1. The loop then waits up to another 200
        // × 25 ms for the saved incident list, reloaded on each pass, to become empty. The method
        // returns either way.
        Robolectric.buildService(PostIncidentTaskService.class, task).create().startCommand(0, 1);
        for (int i = 0; i < 200 && !IncidentItemsV2.load(bystander).getIncidentItems().isEmpty(); i++) {
            Thread.sleep(25);
        }
    }

    /**
     * Runs the main-looper tasks that are already due, without moving the clock on.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
