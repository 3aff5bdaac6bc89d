/*
 * Covers the app's first start and what can stop or change it: the licence dialog, the remote kill
 * switch, the home-region prompt of region flavours, the reviewer unlock link and the back button.
 * Each test launches Bystander through UserSteps, then works the dialogs, started activities and
 * started services that Robolectric records. The kill-switch tests use a local AwsServer and a
 * SimpleDB row, and the reviewer test a local AppServer; each is undone in a finally block. The
 * @After hook resets any flavour set with setAppId.
 */
package us.ixbebex.selmenex.rule;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.amazon.sns.push.RegisterApplicationSubscriptionIntentService;
import com.amazonaws.services.simpledb.model.DeleteAttributesRequest;
import com.amazonaws.services.simpledb.model.PutAttributesRequest;
import com.amazonaws.services.simpledb.model.ReplaceableAttribute;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import us.ixbebex.selmenex.rule.aws.CheckKillSwitchIntentService;
import us.ixbebex.selmenex.rule.device.DeviceAdmin;
import us.ixbebex.selmenex.rule.enums.RequestEnum;
import us.ixbebex.selmenex.rule.gcm.MessageReceivingService;
import us.ixbebex.selmenex.rule.location.LocationTrackingService;
import us.ixbebex.selmenex.rule.services.PostFirstTimeInstallService;
import us.ixbebex.selmenex.rule.ui.dashboard.DashboardMobileJustice;
import us.ixbebex.selmenex.rule.webview.WebPage;
import us.ixbebex.selmenex.server.AppServer;
import us.ixbebex.selmenex.server.AwsServer;
import us.ixbebex.selmenex.shared.aws.AwsCertificateForCognito;
import us.ixbebex.selmenex.shared.aws.SimpleDB;
import us.ixbebex.selmenex.shared.aws.enums.MobileJusticeDomain;
import us.ixbebex.selmenex.shared.aws.enums.MobileJusticeLoginField;
import us.ixbebex.selmenex.shared.preferences.PreferenceKeys;
import us.ixbebex.selmenex.shared.util.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.ixbebex.selmenex.rule.UserSteps.*;

/** The start, the licence prompt, the kill switch, the region prompt, the reviewer link, back. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void resetAppId() throws Exception {
        // Clears the flavour after every test so setAppId in one test does not change the next.
        setAppId(null);
    }

    @Test
    public void startShowsTheFlavoursDashboardOnceTheLicenceIsAccepted() {
        Bystander bystander = launch(null);
        // These three services start on every launch, before the licence is answered.
        assertTrue(startedServices().containsAll(Arrays.asList(CheckKillSwitchIntentService.class.getName(),
                MessageReceivingService.class.getName(), LocationTrackingService.class.getName())));
        assertTrue(bystander.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DashboardMobileJustice);
        // No runtime permission is asked for until the licence is accepted.
        assertNull(shadowOf(bystander).getLastRequestedPermission());

        licence().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the licence asks for four runtime permissions in one request.
        assertEquals(4, shadowOf(bystander).getLastRequestedPermission().requestedPermissions.length);
        // Called with its result dropped, so the check below looks at services started after this
        // point.
        startedServices();
        launchAccepted();
        // The install report service only starts on a launch made once the permissions are
        // granted.
        assertTrue("install reported once permitted", startedServices().contains(PostFirstTimeInstallService.class.getName()));

        launch(null);
        // The licence is shown once; a later launch opens no dialog.
        assertNull("accepted once", licence());
    }

    @Test
    public void refusingOrCancellingTheLicenceClosesTheApp() {
        Bystander refused = launch(null);
        licence().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Refusing the licence finishes the activity.
        assertTrue(refused.isFinishing());

        Bystander cancelled = launch(null);
        licence().cancel();
        idle();
        // Cancelling, as with back, also finishes it, and no permission request is made.
        assertTrue(cancelled.isFinishing());
        assertNull(shadowOf(cancelled).getLastRequestedPermission());
    }

    @Test
    public void licenceLinksOpenTheirPagesAndTheLockAsksForTheDeviceAdmin() {
        Bystander bystander = launch(null);
        AlertDialog licence = licence();
        licence.findViewById(R.id.privacy).performClick();
        // Each licence link opens a web page whose WEB_VIEW_TYPE names the page.
        assertEquals("PRIVACY", nextActivity().getStringExtra(WebPage.WEB_VIEW_TYPE));
        licence.findViewById(R.id.eula).performClick();
        assertEquals("TERMS", nextActivity().getStringExtra(WebPage.WEB_VIEW_TYPE));

        licence.findViewById(R.id.lock).performClick();
        ShadowActivity.IntentForResult lock = shadowOf(bystander).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, lock.intent.getAction());
        // The request names DeviceAdmin as the admin component, and the result comes back under
        // the ENABLE_LOCK request code.
        assertEquals(new ComponentName(bystander, DeviceAdmin.class), lock.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals(RequestEnum.ENABLE_LOCK.ordinal(), lock.requestCode);
        shadowOf(bystander).receiveResult(lock.intent, Activity.RESULT_OK, null);
        // RESULT_OK from the admin screen stores ENABLE_SCREEN_LOCK as true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(bystander).getBoolean("ENABLE_SCREEN_LOCK", false));
    }

    @Test
    public void aKilledAppShowsTheKillScreenThatAsksToUninstall() throws Exception {
        AwsServer.start();   // the check signs in to AWS first; the process keeps the sign-in it made
        AwsCertificateForCognito.getInstance().setup();
        // The domain name is the enum constant's string form.
        String domain = MobileJusticeDomain.US_QUADRANT2_MOBILEJUSTICE_LOGIN + "";
        // One row for the app id with KILL_SWITCH_ON set to "true" makes the check report the app
        // as killed.
        SimpleDB.getInstance().putAttributes(new PutAttributesRequest(domain, "aclu-ne",
                Arrays.asList(new ReplaceableAttribute().withName(MobileJusticeLoginField.APP_ID + "").withValue("aclu-ne"),
                        new ReplaceableAttribute().withName(MobileJusticeLoginField.KILL_SWITCH_ON + "").withValue("true"))));
        // The finally block deletes the row, so later tests that sign in to the same server do not
        // see a killed app.
        try {
            Bystander bystander = launch(null);
            // The check runs on the test thread, so its result is ready before the next assertion.
            runKillSwitchCheck();
            Intent killed = nextActivity();
            assertEquals(KilledActivity.class.getName(), killed.getComponent().getClassName());
            // A second request the same day starts no check service, because the time of the last
            // check was stored.
            CheckKillSwitchIntentService.start(bystander);
            assertFalse("checked at most once a day", startedServices().contains(CheckKillSwitchIntentService.class.getName()));
            // The kill screen clears the task, so the dashboard is not left behind it.
            assertTrue((killed.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

            KilledActivity killedActivity = Robolectric.buildActivity(KilledActivity.class, killed).setup().get();
            AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertTrue(shadowOf(notice).getMessage().toString().contains("no longer being supported"));
            // The positive button asks to uninstall this package with ACTION_DELETE and a package:
            // URI, then finishes the kill screen.
            notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            Intent uninstall = nextActivity();
            assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
            assertEquals(Uri.parse("package:" + bystander.getPackageName()), uninstall.getData());
            assertTrue(killedActivity.isFinishing());

            launch(null);
            // While the switch is on and the day has not changed, a new start goes straight to the
            // kill screen without a new check.
            assertEquals("and at the next start, the same day", KilledActivity.class.getName(), nextActivity().getComponent().getClassName());
        } finally {
            SimpleDB.getInstance().deleteAttributes(new DeleteAttributesRequest(domain, "aclu-ne"));
        }
    }

    @Test
    public void aCheckThatCannotSignInIsRetriedAtTheNextStart() throws Exception {
        AwsServer aws = AwsServer.start();
        AwsCertificateForCognito.getInstance().setup();
        AwsCertificateForCognito.getInstance().getCredentials().clearCredentials();   // a new process: not signed in
        // With the server stopped and no credentials held, the check cannot sign in.
        aws.stop();
        try {
            Bystander bystander = launch(null);
            runKillSwitchCheck();
            // A failed check leaves LAST_TIME_CHECKED_FOR_KILL at 0, so the once-a-day limit does
            // not apply.
            assertEquals(0, PreferenceManager.getDefaultSharedPreferences(bystander).getLong("LAST_TIME_CHECKED_FOR_KILL", 0));
        } finally {
            // Restarting the server in finally keeps it up for later tests, even if the assertion
            // above fails.
            AwsServer.start();
        }
        launch(null);
        // Because no check was recorded, the next start runs the check again.
        assertTrue(startedServices().contains(CheckKillSwitchIntentService.class.getName()));
    }

    /**
     * Pops services from Robolectric's started list until it reaches the kill-switch check,
     * dropping any started before it. It then runs that intent's work directly on the test thread
     * with handleIntent().
     */
    private static void runKillSwitchCheck() {
        Intent check;
        do {
            check = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!CheckKillSwitchIntentService.class.getName().equals(check.getComponent().getClassName()));
        Robolectric.buildIntentService(CheckKillSwitchIntentService.class, check).create().handleIntent();
    }

    @Test
    public void theRegionAppAsksForAHomeRegionAndReRegisters() throws Exception {
        setAppId("latino-justice-voto");
        Bystander bystander = launch(null);
        startedServices();
        // The region flavour shows a list of three home regions on first start.
        AlertDialog region = dialog("Choose your home region");
        assertEquals(3, region.getListView().getAdapter().getCount());
        // Item 2 of the list is stored as "Georgia".
        shadowOf(region).clickOnItem(2);
        assertEquals("Georgia", PreferenceManager.getDefaultSharedPreferences(bystander).getString("" + PreferenceKeys.USER_HOME_REGION, null));
        // the region names the news topic and the app id, read from the build's app id
        final Resources res = new Resources(bystander.getAssets(), bystander.getResources().getDisplayMetrics(), bystander.getResources().getConfiguration()) {
            @Override public String getString(int id) { return id == R.string.app_id ? "latino-justice-voto" : super.getString(id); }
        };
        assertEquals("latino-justice-voto-ga", AppUtils.getAppId(new ContextWrapper(bystander) {
            @Override public Resources getResources() { return res; }
        }));
        // Choosing a region starts only the push subscription service.
        assertEquals(Arrays.asList(RegisterApplicationSubscriptionIntentService.class.getName()), startedServices());

        region.dismiss();
        launch(null);
        // Once a region is stored, later launches do not ask again.
        assertNull("chosen once", dialog("Choose your home region"));

        // Clearing preferences removes the region, so the next launch asks again; cancelling that
        // prompt finishes the app.
        PreferenceManager.getDefaultSharedPreferences(bystander).edit().clear().commit();
        Bystander cancelled = launch(null);
        dialog("Choose your home region").cancel();
        idle();
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void theReviewerLinkAsksForAPinAndTheServerChecksIt() throws Exception {
        setAppId("aclu-tx");
        // The reviewer's phone number and PIN are registered on the local server, which checks the
        // PIN the app sends.
        AppServer server = AppServer.start(0);
        server.addReviewer("5551234", "2468");
        try {
            // A view link whose path ends with the reviewer's phone number opens the PIN prompt.
            Bystander bystander = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://selmenex.example/unlock/5551234")));
            enterPin("1111");
            AlertDialog answer = dialog("Wrong Credentials");
            // A wrong PIN shows the error dialog and leaves the reviewer flag off.
            assertFalse(PreferenceManager.getDefaultSharedPreferences(bystander).getBoolean("" + PreferenceKeys.SHOW_EVALUATE_VIDEOS, false));

            // Dismissing the error dialog brings the PIN prompt back for another try.
            answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            enterPin("2468");
            assertTrue(dialog("Success!").isShowing());
            assertTrue(PreferenceManager.getDefaultSharedPreferences(bystander).getBoolean("" + PreferenceKeys.SHOW_EVALUATE_VIDEOS, false));
            // The right PIN turns the flag on and stores a non-empty reviewer token, which the
            // settings screen later uses.
            assertTrue(PreferenceManager.getDefaultSharedPreferences(bystander).getString("" + PreferenceKeys.REVIEWER_TOKEN, "").length() > 0);
        } finally {
            server.stop();
        }
    }

    /**
     * Types the PIN into the prompt and presses OK. It then waits for the server's reply, polling
     * up to 100 times at 50 ms, so about five seconds, and idles the main looper after each sleep
     * so a reply can be shown as a dialog. It returns once either result dialog appears, or when
     * the tries run out.
     */
    private static void enterPin(String pin) throws Exception {
        AlertDialog pinDialog = dialog("Enter your PIN");
        ((EditText) shadowOf(pinDialog).getView()).setText(pin);
        pinDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && dialog("Wrong Credentials") == null && dialog("Success!") == null; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** In the start's graphics: a second start and a return from a screen show the dashboard with its cached picture; a rotation keeps one. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backPopsWhatIsStackedThenClosesTheApp() {
        // The first launch accepts the licence and sets things up, so the second launch below is a
        // repeat start that shows the dashboard straight away.
        launchAccepted();
        Bystander bystander = launch(null);
        // The dashboard picture is cached in the app's files directory as a scaled PNG.
        assertTrue(new File(bystander.getFilesDir(), "LIBERTY_SCALED.PNG").exists());
        bystander.findViewById(R.id.menu_rights).performClick();
        // Pausing and resuming after the rights tile stands in for returning from that screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(bystander);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(bystander);
        idle();
        // Stacking a blank fragment on the back stack gives the first back press something to pop.
        bystander.getSupportFragmentManager().beginTransaction().replace(R.id.container, new Fragment()).addToBackStack(null).commit();
        idle();
        bystander.onBackPressed();
        idle();
        // The first back pops the stacked fragment and leaves the dashboard showing without
        // finishing.
        assertFalse(bystander.isFinishing());
        assertTrue(bystander.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DashboardMobileJustice);
        bystander.onBackPressed();
        // With nothing stacked, back finishes the app.
        assertTrue(bystander.isFinishing());

        // recreate() simulates a rotation of a fresh Bystander.
        Bystander rotated = Robolectric.buildActivity(Bystander.class).setup().recreate().get();
        idle();
        // Activities started by earlier launches are cleared, so nextActivity() returns the one
        // the tile starts.
        shadowOf(rotated.getApplication()).clearNextStartedActivities();
        rotated.findViewById(R.id.menu_rights).performClick();
        assertEquals("RIGHTS", nextActivity().getStringExtra(WebPage.WEB_VIEW_TYPE));
        rotated.onBackPressed();
        // A single back press finishes the rotated activity, so the rotation left only one
        // dashboard and nothing stacked on it.
        assertTrue("one dashboard after a rotation", rotated.isFinishing());
    }
}
