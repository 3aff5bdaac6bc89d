package us.ixbebex.selmenex.shared.util;

import android.content.Context;

import java.util.Locale;

import org.aclu.mobile.justice.ne.R;

import selmenex.custom.HomeState;
import us.ixbebex.selmenex.shared.custom.CustomSettings;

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
     * The build's app id; the apps that serve several regions add the user's home region to it,
     * as CustomSettings.getTopicArn adds it to the news topic: "_nocal" there, "aclu-ca-nocal" here.
     */
    public static String getAppId(Context context) {
        String region = CustomSettings.getTopicArn(context).substring(context.getString(R.string.app_topic_arn).length());
        return context.getString(R.string.app_id) + region.replace('_', '-');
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
