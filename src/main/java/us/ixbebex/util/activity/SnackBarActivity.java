/*
 * Lets code find the view that an activity wants snackbars attached to.
 */
package us.ixbebex.util.activity;

import android.view.View;

public interface SnackBarActivity {
    View getSnackBarParent();
}
