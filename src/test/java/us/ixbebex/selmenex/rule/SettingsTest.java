/*
 * Drives the settings screen, reached from the dashboard's settings tile, through Robolectric.
 * Each test calls open(), which launches the dashboard with the licence accepted and builds a
 * Preferences activity into the settings field; the tests then click or change its preferences and
 * check the intents, preferences, clipboard and services that result. Some tests switch the app
 * flavour with setAppId, and the @After hook sets it back to null so the next test starts from the
 * default.
 */
package us.ixbebex.selmenex.rule;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.amazon.sns.push.RegisterApplicationSubscriptionIntentService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import us.ixbebex.selmenex.rule.common.Preferences;
import us.ixbebex.selmenex.rule.enums.RequestEnum;
import us.ixbebex.selmenex.rule.ui.reviewer.ReviewerActivity;
import us.ixbebex.selmenex.rule.webview.WebPage;
import us.ixbebex.selmenex.shared.aws.AwsSns;
import us.ixbebex.selmenex.shared.preferences.PreferenceKeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.ixbebex.selmenex.rule.UserSteps.*;

/** The settings screen, opened from the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set by open(); each test must call open() before using it.
     */
    private Preferences settings;

    @After
    public void resetAppId() throws Exception {
        // Runs after every test, including failed ones, so a flavour chosen by one test cannot
        // leak into the next.
        setAppId(null);
    }

    @Test
    public void settingsLockScreenCopyTheDeviceArnAndOpenPages() {
        open();
        CheckBoxPreference lock = (CheckBoxPreference) settings.findPreference("ENABLE_SCREEN_LOCK");
        lock.performClick(settings.getPreferenceScreen());
        // Checking the lock box does not tick it at once; it asks for device admin through
        // startActivityForResult with the ENABLE_LOCK request code.
        ShadowActivity.IntentForResult admin = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.intent.getAction());
        assertEquals(RequestEnum.ENABLE_LOCK.ordinal(), admin.requestCode);
        // A cancelled admin request must leave the box unchecked; only RESULT_OK on the next try
        // ticks it.
        shadowOf(settings).receiveResult(admin.intent, Activity.RESULT_CANCELED, null);
        assertFalse(lock.isChecked());
        lock.performClick(settings.getPreferenceScreen());
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(lock.isChecked());

        // Stores the device ARN that the version entry copies to the clipboard.
        AwsSns.saveDeviceArn(settings, "arn:aws:sns:us-east-1:000000000000:endpoint/GCM/selmenex/me");
        Preference version = settings.findPreference("VERSION_NAME");
        // The version summary joins the app name and version with " - ".
        assertEquals("Selmenex Rule - 5.0.0", version.getSummary());
        ClipboardManager clipboard = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
        // The first ten taps on the version entry copy nothing; the eleventh puts the stored ARN
        // on the clipboard.
        for (int tap = 1; tap <= 10; tap++) {
            version.performClick(settings.getPreferenceScreen());
        }
        assertFalse(clipboard.hasPrimaryClip());
        version.performClick(settings.getPreferenceScreen());
        assertEquals("arn:aws:sns:us-east-1:000000000000:endpoint/GCM/selmenex/me", clipboard.getText().toString());

        // Each page entry starts a web page activity whose WEB_VIEW_TYPE extra equals the entry's
        // own key.
        for (String page : Arrays.asList("ABOUT", "TERMS", "PRIVACY")) {
            settings.findPreference(page).performClick(settings.getPreferenceScreen());
            assertEquals(page, nextActivity().getStringExtra(WebPage.WEB_VIEW_TYPE));
        }

        assertNotNull(settings.findPreference("BROADCAST_LOCATION"));
        // Without the reviewer flag in preferences, the evaluate-videos entry is absent from the
        // screen.
        assertNull("reviewers only", settings.findPreference("EVALUATE_VIDEOS"));
    }

    @Test
    public void aReviewerEvaluatesVideosWithTheStoredToken() {
        // Both values are written before open(), so the screen sees the reviewer flag and the
        // token when it is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("" + PreferenceKeys.SHOW_EVALUATE_VIDEOS, true).putString("" + PreferenceKeys.REVIEWER_TOKEN, "t0k3n").commit();
        open();
        settings.findPreference("EVALUATE_VIDEOS").performClick(settings.getPreferenceScreen());
        Intent reviewer = nextActivity();
        assertEquals(ReviewerActivity.class.getName(), reviewer.getComponent().getClassName());
        // Opening the reviewer also finishes the settings screen.
        assertTrue(settings.isFinishing());
        WebView page = (WebView) Robolectric.buildActivity(ReviewerActivity.class, reviewer).setup().get().findViewById(R.id.webview);
        // The reviewer page URL ends with the reviewer path and the stored token as a query
        // parameter.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/reviewer/aclu-ne?token=t0k3n"));
    }

    @Test
    public void theRegionAppsStoreANewHomeRegionAndReRegister() throws Exception {
        setAppId("aclu-ca");
        open();
        Preference region = settings.findPreference("USER_HOME_REGION");
        // Calls the change listener directly with "Florida", as picking that region from the list
        // would.
        region.getOnPreferenceChangeListener().onPreferenceChange(region, "Florida");
        assertEquals("Florida", PreferenceManager.getDefaultSharedPreferences(settings).getString("" + PreferenceKeys.USER_HOME_REGION, null));
        // A new home region starts the push subscription service again, so the device is
        // registered for the new region.
        assertTrue(startedServices().contains(RegisterApplicationSubscriptionIntentService.class.getName()));

        // A second flavour opened in the same test lacks the broadcast-location entry.
        setAppId("y-stop");
        open();
        assertNull("no broadcast setting", settings.findPreference("BROADCAST_LOCATION"));
    }

    /** The settings tile of the dashboard opens the settings screen. */
    private void open() {
        // launchAccepted() starts the dashboard with the licence already accepted, so no licence
        // dialog blocks the tile.
        Bystander bystander = launchAccepted();
        bystander.findViewById(R.id.menu_settings).performClick();
        Intent intent = nextActivity();
        assertEquals(Preferences.class.getName(), intent.getComponent().getClassName());
        // The settings activity is built from the intent the tile started, so it gets the same
        // extras.
        settings = Robolectric.buildActivity(Preferences.class, intent).setup().get();
        // The result is ignored; the call is made so that later startedServices() checks in a test
        // come after the screen has been opened.
        startedServices();
    }
}
