package us.ixbebex.selmenex.shared.util;

import android.content.Context;

import org.aclu.mobile.justice.ne.R;

/**
 * The app id stored with the app's SimpleDB items.
 */
public class CustomAppUtils {

    /**
     * @param withRegion true: the id with the user's home region (notifications are per region);
     *                   false: the build's app id (listeners of every region of the app)
     */
    public static String getAppIdForDatabase(Context context, boolean withRegion) {
        return withRegion ? AppUtils.getAppId(context) : context.getString(R.string.app_id);
    }
}
