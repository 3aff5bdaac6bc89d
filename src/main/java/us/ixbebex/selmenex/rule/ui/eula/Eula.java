/*
 * Gates app start on acceptance of license terms shown in a dialog, and keeps the answer as a flag
 * in default shared preferences. show returns true and runs onAccepted at once when the flag is
 * already set. Otherwise it shows the dialog and returns false, and onAccepted runs later only if
 * the user presses accept. Refusing or cancelling the dialog finishes the calling activity. The
 * dialog also links to the privacy and terms pages and offers a device-admin request for screen
 * lock.
 */
package us.ixbebex.selmenex.rule.ui.eula;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import java.io.Closeable;
import java.io.IOException;

import us.ixbebex.selmenex.rule.R;
import us.ixbebex.selmenex.rule.device.DeviceAdmin;
import us.ixbebex.selmenex.rule.enums.RequestEnum;
import us.ixbebex.selmenex.rule.webview.WebPage;

public class Eula
{
    /**
     * Once true, this class never clears it, so the dialog is not shown again.
     */
    private static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";
    private static final String ASSET_EULA = "TERMS";

    interface OnEulaAgreedTo
    {
        void onEulaAgreedTo();
    }

    /**
     * Displays the EULA if necessary.
     *
     * @param activity The Activity to finish if the user refuses the EULA.
     * @return Whether the user has agreed already.
     */
    public static boolean show(final Activity activity, final Runnable onAccepted)
    {
        // Stays true only in the already-accepted branch; a caller that gets false should wait for
        // onAccepted.
        boolean result = true;

        final SharedPreferences preferences = getPreferences(activity);
        if(isAccepted(preferences))
        {
            if(onAccepted != null)
            {
                onAccepted.run();
            }
        }
        else
        {
            LayoutInflater inflater = activity.getLayoutInflater();
            View view = inflater.inflate(R.layout.eula, null, false);

            // Clicks on views inside the custom view do not dismiss the dialog, so the user comes
            // back to it after a page or the admin screen.
            View.OnClickListener clickHandler = new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    if (v.getId() == R.id.privacy)
                    {
                        WebPage.startMeUp(activity, WebPage.WebViewType.PRIVACY);
                    }
                    else if (v.getId() == R.id.eula)
                    {
                        WebPage.startMeUp(activity, WebPage.WebViewType.TERMS);
                    }
                    else if (v.getId() == R.id.lock)
                    {
                        enableScreenLock(activity);
                    }
                }
            };

            view.findViewById(R.id.privacy).setOnClickListener(clickHandler);
            view.findViewById(R.id.eula).setOnClickListener(clickHandler);
            view.findViewById(R.id.lock).setOnClickListener(clickHandler);

            String policyExtra = activity.getResources().getString(R.string.startup_policy_extra);
            // Only a non-empty resource string makes the extra policy view visible.
            if (policyExtra.length() > 0)
            {
                // local specific or policy disclaimers go here
                view.findViewById(R.id.policy_extra).setVisibility(View.VISIBLE);
            }

            // Create and show the dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.app_name_long);

            // A back press cancels the dialog, and the cancel listener treats that as refusal, so
            // the dialog cannot be left without a choice.
            builder.setCancelable(true);
            builder.setView(view);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setPositiveButton(R.string.startup_eula_accept, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    accept(preferences, onAccepted);
                }
            });

            builder.setNegativeButton(R.string.startup_eula_refuse, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    refuse(activity);
                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                public void onCancel(DialogInterface dialog)
                {
                    refuse(activity);
                }
            });

            AlertDialog dlg = builder.create();

            dlg.show();
            result = false;
        }

        return result;
    }

    /**
     * Checks if the user accepted the EULA.
     * @return Whether the user accepted the EULA.
     */
    private static boolean isAccepted(SharedPreferences preferences)
    {
        return preferences.getBoolean(PREFERENCE_EULA_ACCEPTED, false);
    }

    /**
     * Returns the default shared preferences.
     *
     * @param activity The Activity used to access preferences.
     * @return The instance of shared preferences.
     */
    private static SharedPreferences getPreferences(Activity activity)
    {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Asks the system to make DeviceAdmin an active device administrator and shows an explanation
     * string; the answer returns to the activity with ENABLE_LOCK's ordinal as the request code.
     */
    private static void enableScreenLock(Activity activity)
    {
        ComponentName mDeviceAdminSample = new ComponentName(activity, DeviceAdmin.class);

        DevicePolicyManager dpm;
        // Same value as Context.DEVICE_POLICY_SERVICE.
        final String DEVICE_POLICY_SERVICE = "device_policy";
        dpm = (DevicePolicyManager) activity.getSystemService(DEVICE_POLICY_SERVICE);

        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdminSample);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                activity.getResources().getString(R.string.settings_lock_screen_description_device_admin_screen));

        activity.startActivityForResult(intent, RequestEnum.ENABLE_LOCK.ordinal());
    }

    /**
     * Stores the acceptance of the EULA.
     *
     * @param preferences The SharedPreferences instance to update.
     * @param onAccepted Callback when agreed
     */
    private static void accept(SharedPreferences preferences, Runnable onAccepted)
    {
        // apply writes asynchronously, but the in-memory value changes at once, so a later
        // isAccepted call in the same process already sees true.
        preferences.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).apply();

        if(onAccepted != null)
        {
            onAccepted.run();
        }
    }

    /**
     * Refuses the EULA by finishing the given Activity.
     *
     * @param activity The Activity to finish.
     */
    private static void refuse(Activity activity)
    {
        // Only the activity is finished and nothing is stored, so the dialog appears again on the
        // next show.
        activity.finish();
    }

    /**
     * Closes a non-null stream and ignores any IOException from close.
     */
    private static void closeStream( Closeable stream )
    {
        if ( stream != null )
        {
            try
            {
                stream.close();
            }
            catch ( IOException e )
            {
            }
        }
    }
}
