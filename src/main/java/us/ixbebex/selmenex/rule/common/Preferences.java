/*
 * Settings screen built from R.xml.preferences, whose listeners turn preference changes into
 * actions. These actions cover the device-admin screen lock, notification topic subscription,
 * home-region re-registration, and web pages for about, terms and privacy. Some entries are
 * removed, or only get listeners, depending on the app id or a saved flag. The screen-lock flow
 * has two halves: the change listener starts the system admin request, and onActivityResult sets
 * the checkbox from its answer. Static helpers let other activities toggle the admin or start
 * uninstalling the app.
 */
package us.ixbebex.selmenex.rule.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.amazon.sns.push.RegisterApplicationSubscriptionIntentService;
import com.amazon.sns.push.SubscribeToTopicIntentService;
import com.amazon.sns.push.UnsubscribeFromTopicIntentService;

import us.ixbebex.selmenex.rule.R;
import us.ixbebex.selmenex.rule.device.DeviceAdmin;
import us.ixbebex.selmenex.rule.enums.RequestEnum;
import us.ixbebex.selmenex.rule.ui.reviewer.ReviewerActivity;
import us.ixbebex.selmenex.rule.webview.WebPage;
import us.ixbebex.selmenex.shared.custom.CustomSettings;
import us.ixbebex.selmenex.shared.preferences.PreferenceKeys;
import us.ixbebex.selmenex.shared.util.AwsUtils;

public class Preferences extends PreferenceActivity
{
    /**
     * Counts taps on the version entry for the hidden device-id copy. It lives only as long as
     * this activity instance.
     */
    int versionPrefClickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // With readAgain false, the XML defaults are written only on the first run, so saved user
        // choices are kept.
        PreferenceManager.setDefaultValues(getBaseContext(), R.xml.preferences, false);

        addPreferencesFromResource(R.xml.preferences);

        setTitle(getResources().getString(R.string.settings_title));

        findPreference("ENABLE_SCREEN_LOCK").setOnPreferenceChangeListener(new OnPreferenceChangeListener()
        {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                // Turning the lock on only opens the system request here. The checkbox gets its
                // real state later, in onActivityResult, from RESULT_OK.
                toggleAdminPermission(Preferences.this, (Boolean) newValue);
                // Toggle the pref
                ((CheckBoxPreference) findPreference("ENABLE_SCREEN_LOCK")).setChecked(false);
                return true;
            }

        });

        Preference versionPref = findPreference("VERSION_NAME");

        versionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {

            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public boolean onPreferenceClick(Preference preference)
            {

                // Post-increment compares the old count, so the copy fires on the eleventh tap
                // only. Later taps are past 10 and never fire again until the activity is
                // recreated.
                if (versionPrefClickCount++ == 10)
                {
                    String deviceArn = AwsUtils.getDeviceArn(Preferences.this);
                    // This ClipboardManager is the android.content one, added in Honeycomb, which
                    // is why the method carries the TargetApi annotation.
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipboard.setText(deviceArn);
                    String message = "device id copied to the clipboard";
                    Toast.makeText(Preferences.this, message, Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        versionPref.setSummary(getString(R.string.app_name_long) + " - 5.0.0");
        findPreference("ABOUT").setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                WebPage.startMeUp(Preferences.this, WebPage.WebViewType.ABOUT);
                return true;
            }
        });

        findPreference("TERMS").setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                WebPage.startMeUp(Preferences.this, WebPage.WebViewType.TERMS);
                return true;
            }
        });

        findPreference("PRIVACY").setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                WebPage.startMeUp(Preferences.this, WebPage.WebViewType.PRIVACY);
                return true;
            }
        });

        // The reviewer entry stays hidden unless SHOW_EVALUATE_VIDEOS has been saved as true. A
        // missing key counts as false.
        boolean isVisible = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("" + PreferenceKeys.SHOW_EVALUATE_VIDEOS, false);
        if (isVisible == false)
        {
            Preference evaluateVideosPreference = getPreferenceManager().findPreference("EVALUATE_VIDEOS");
            if (evaluateVideosPreference != null)
            {
                getPreferenceScreen().removePreference(evaluateVideosPreference);
            }
        }
        else
        {
            findPreference("EVALUATE_VIDEOS").setOnPreferenceClickListener(new OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick(Preference preference)
                {
                    // Finishing removes the settings screen from the back stack once the reviewer
                    // opens.
                    ReviewerActivity.startMeUp(Preferences.this);
                    finish();
                    return true;
                }
            });
        }

        // The home-region listener is attached only for two specific app ids. Elsewhere a region
        // change is saved by the preference without re-registering.
        if (CustomSettings.isAppId("aclu-ca") || CustomSettings.isAppId("latino-justice-voto"))
        {
            findPreference("USER_HOME_REGION").setOnPreferenceChangeListener(new OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue)
                {
                    // The region is committed synchronously before the registration service
                    // starts. The preference itself would only store newValue after this listener
                    // returns true.
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("" + PreferenceKeys.USER_HOME_REGION, (String) newValue);
                    editor.commit();
                    RegisterApplicationSubscriptionIntentService.startMe(Preferences.this, GoogleCloudMessagingManager.getGcmToken(Preferences.this));
                    return true;
                }
            });
        }

        findPreference("SUBCRIBE_TO_NOTIFICATIONS").setOnPreferenceChangeListener(new OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                // The checkbox value decides whether the topic subscribe or unsubscribe service
                // starts. Returning true lets the preference save the new value.
                if ((Boolean) newValue == true)
                {
                    SubscribeToTopicIntentService.startIntentService(getApplicationContext());
                }
                else
                {
                    UnsubscribeFromTopicIntentService.startIntentService(getApplicationContext());
                }
                return true;
            }
        });

        // For two app ids, the location broadcast entry is taken out of its category, so it never
        // shows.
        if (CustomSettings.isAppId("y-stop") || CustomSettings.isAppId("kbfl"))
        {
            PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("APPLICATION_TRIGGER_SETTINGS");
            Preference videoRecorderPref = getPreferenceManager().findPreference("BROADCAST_LOCATION");
            preferenceCategory.removePreference(videoRecorderPref);
        }
    }

    /**
     * Enabling opens the system device-admin screen with an explanation and reports back through
     * onActivityResult under the ENABLE_LOCK ordinal. Disabling removes the admin at once, with no
     * confirmation screen.
     */
    public static void toggleAdminPermission(Activity activity, boolean on)
    {
        ComponentName mDeviceAdminSample = new ComponentName(activity, DeviceAdmin.class);
        DevicePolicyManager mDPM = (DevicePolicyManager) activity.getSystemService(Activity.DEVICE_POLICY_SERVICE);

        if (on)
        {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdminSample);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                    activity.getResources().getString(R.string.settings_lock_screen_description_device_admin_screen));
            activity.startActivityForResult(intent, RequestEnum.ENABLE_LOCK.ordinal());
        }
        else
        {
            mDPM.removeActiveAdmin(mDeviceAdminSample);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The lock result is handled here without calling super. Every other request code goes to
        // the superclass.
        if (requestCode == RequestEnum.ENABLE_LOCK.ordinal())
        {
            ((CheckBoxPreference) findPreference("ENABLE_SCREEN_LOCK")).setChecked(resultCode == Activity.RESULT_OK);
        }
        else
        {
            if (requestCode == RequestEnum.ENABLE_LOCATION.ordinal())
            {
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void killApp(Activity activity)
    {
        // Turn off screen locking before asking to uninstall
        if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("ENABLE_SCREEN_LOCK", false))
        {
            // Android will not uninstall an app while it is an active device administrator, so the
            // admin is removed first.
            toggleAdminPermission(activity, false);
        }

        // ACTION_DELETE with a package: URI opens the system uninstall prompt for this app, which
        // the user still has to confirm.
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

}
