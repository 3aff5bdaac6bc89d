package us.ixbebex.selmenex.shared.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Locale;

import org.aclu.mobile.justice.ne.R;

import selmenex.custom.HomeState;
import us.ixbebex.selmenex.shared.preferences.PreferenceKeys;

/**
 * What the app tells its server about itself.
 */
public class AppUtils {

    /** The key the app's server knows this app by; only its hash is sent. */
    private static final String API_KEY = "YOUR_API_KEY";

    public static String getApiKeyHash() {
        return StringUtils.sha256(API_KEY);
    }

    /**
     * The build's app id; the apps that serve several regions add the user's home region to it
     * (as CustomSettings.getTopicArn picks the region's topic), e.g. "aclu-ca-nocal".
     */
    public static String getAppId(Context context) {
        String appId = context.getString(R.string.app_id);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String homeRegion = preferences.getString("" + PreferenceKeys.USER_HOME_REGION, "unknown");
        if (appId.equals("aclu-ca")) {
            if (homeRegion.startsWith("Nor")) {
                return appId + "-nocal";
            } else if (homeRegion.contains("San Diego")) {
                return appId + "-sandi";
            }
            return appId + "-socal";
        } else if (appId.equals("latino-justice-voto")) {
            if (homeRegion.startsWith("New")) {
                return appId + "-ny";
            } else if (homeRegion.contains("Geog")) {
                return appId + "-ga";
            }
            return appId + "-fl";
        }
        return appId;
    }

    /** The device's language code, e.g. "en". */
    public static String getLanguageAbbreviation() {
        return Locale.getDefault().getLanguage();
    }

    /** The code of the user's home region, or null when the region has none. */
    public static String getStateIfApplies(Context context) {
        return new HomeState().getStateBasedAbbreviation(context);
    }
}
