package us.ixbebex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.view.View;

public class AlertUtil {

    public static void showSnackBar(View parent, String message) {
        Snackbar.make(parent, message, Snackbar.LENGTH_LONG).show();
    }

    /** A yes/no question; the listener runs on yes, the no listener (may be null) on no. */
    public static void showConfirmDialog(Activity activity, String message, DialogInterface.OnClickListener onNo, DialogInterface.OnClickListener onYes) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNegativeButton(android.R.string.no, onNo)
                .setPositiveButton(android.R.string.yes, onYes)
                .show();
    }
}
