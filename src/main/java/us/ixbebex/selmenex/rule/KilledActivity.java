/*
 * Marks the app as killed in the default shared preferences, then shows a dialog that cannot be
 * dismissed. Its only button runs Preferences.killApp and closes the screen. The static start
 * launches it from a non-activity context as the only screen of a fresh task.
 */
package us.ixbebex.selmenex.rule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import us.ixbebex.selmenex.rule.common.Preferences;

/**
 * Shown when the login domain marks this app id killed: tells the user, then asks to uninstall.
 */
public class KilledActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // commit writes synchronously, so the flag is stored before the dialog appears, even if
        // the process dies while the dialog is showing.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("killed", true).commit();
        // setCancelable(false) blocks back and outside taps, so the OK button is the only way out.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(R.string.app_name_long)
                .setMessage("This app is no longer being supported. We recommend you uninstall this from your device.")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // killApp runs before finish, while this activity is still a live
                                // context.
                                Preferences.killApp(KilledActivity.this);
                                finish();
                            }
                        }).show();
    }

    /**
     * Called from a service: the kill screen replaces every screen of the app's task.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, KilledActivity.class);
        // NEW_TASK is required when the caller is a service rather than an activity, and
        // CLEAR_TASK, which only works with it, finishes the activities already in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
