/*
 * Makes sure two particular app ids have a home region stored before the caller goes on. For one
 * of them, a value stored under the legacy AFFILIATE_BRANCH key is first moved to the home-region
 * key. Otherwise, if the region is empty, a dialog lists the regions from resources: picking one
 * saves it and restarts the push subscription with the current messaging token, and cancelling
 * finishes the activity. Any other app id passes straight through.
 */
package us.ixbebex.selmenex.rule.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;

import com.amazon.sns.push.RegisterApplicationSubscriptionIntentService;

import us.ixbebex.selmenex.rule.R;
import us.ixbebex.selmenex.rule.common.GoogleCloudMessagingManager;
import us.ixbebex.selmenex.shared.custom.CustomSettings;
import us.ixbebex.selmenex.shared.preferences.PreferenceKeys;

public class RequiredChoice {

    /**
     * Returns false only when the chooser dialog is shown. Every other path returns true and lets
     * the caller continue now, including other app ids, a region that is already set and a
     * completed migration.
     */
    public static boolean show(final Activity context) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        final ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_dropdown_item,
                context.getResources().getStringArray(R.array.settings_home_location_array));

        if (CustomSettings.isAppId("aclu-ca") ||
                CustomSettings.isAppId("latino-justice-voto")) {
            // Keys are the enum's string form. A missing key reads as an empty string, which the
            // length checks treat as unset.
            String currentSetting = settings.getString(PreferenceKeys.USER_HOME_REGION + "", "");
            String oldAffiliateString = settings.getString("AFFILIATE_BRANCH", "");

            // The migration is checked before the empty-region case, so a legacy value overwrites
            // any stored region. The legacy key is then removed, so this branch runs at most once
            // per stored value.
            if (CustomSettings.isAppId("aclu-ca") && oldAffiliateString.length() > 0) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(PreferenceKeys.USER_HOME_REGION + "", oldAffiliateString);
                editor.remove("AFFILIATE_BRANCH");
                editor.commit();
                return true;
            } else if (currentSetting.length() <= 0) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.settings_choose_home_base))
                        .setAdapter(listAdapter, new DialogInterface.OnClickListener() {

                            // buttonClickedId is the tapped list position, used to fetch the
                            // chosen region label from the adapter.
                            public void onClick(DialogInterface dialog, int buttonClickedId) {
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString(PreferenceKeys.USER_HOME_REGION + "", listAdapter.getItem(buttonClickedId));
                                editor.commit();

                                // Runs after the commit, so the service is started only once the
                                // chosen region is saved.
                                RegisterApplicationSubscriptionIntentService.startMe(context, GoogleCloudMessagingManager.getGcmToken(context));

                                dialog.dismiss();
                            }
                        });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissing without a choice closes the host activity, so it never goes
                        // on without a region.
                        context.finish();
                    }
                }).create().show();
                return false;
            }
        }
        return true;
    }
}
