/*
 * Wraps the Android runtime-permission flow in one call. doWithPermissions checks each permission
 * and then runs the action, shows a rationale dialog, or requests the permissions. The action runs
 * only when everything is already granted. After a request, the caller must pass the platform's
 * result callback into onRequestPermissionsResult, which runs its granted or denied runnable
 * instead.
 */
package us.ixbebex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Runs an action at once when its permissions are granted, else asks for them (through the
 * fragment when one is given, so that its onRequestPermissionsResult hears the answer).
 */
public class PermissionUtil {

    public static void doWithPermission(String permission, int requestCode, String rationale, Activity activity, Fragment fragment, Runnable action) {
        // Wraps the single permission in a one-element array so it follows the same path as
        // several.
        doWithPermissions(new String[]{permission}, requestCode, rationale, activity, fragment, action);
    }

    public static void doWithPermissions(final String[] permissions, final int requestCode, String rationale, final Activity activity, final Fragment fragment, Runnable action) {
        boolean granted = true;
        boolean showRationale = false;
        // Every permission must be granted for the action to run, but one denied permission that
        // asks for a rationale is enough to show it; for example, with camera granted and location
        // denied with rationale, the dialog is shown.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }

        if (granted) {
            action.run();
        } else if (rationale != null && showRationale) {
            // The dialog has only an OK button, so if it is cancelled, no request is made and
            // nothing runs.
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            request(permissions, requestCode, activity, fragment);
                        }
                    })
                    .show();
        } else {
            request(permissions, requestCode, activity, fragment);
        }
    }

    public static void onRequestPermissionsResult(String[] permissions, int[] grantResults, Runnable onGranted, Runnable onDenied) {
        // An empty result array, which the platform gives for an interrupted request, counts as
        // denied, as does a length that differs from the permissions; for example, two permissions
        // with one result are denied.
        boolean granted = grantResults.length > 0 && grantResults.length == permissions.length;
        for (int grantResult : grantResults) {
            granted &= grantResult == PackageManager.PERMISSION_GRANTED;
        }

        // A null runnable for the chosen outcome is simply skipped.
        Runnable result = granted ? onGranted : onDenied;
        if (result != null) {
            result.run();
        }
    }

    private static void request(String[] permissions, int requestCode, Activity activity, Fragment fragment) {
        // Requesting through the fragment sends the answer to the fragment's own
        // onRequestPermissionsResult rather than the activity's.
        if (fragment != null) {
            fragment.requestPermissions(permissions, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }
}
