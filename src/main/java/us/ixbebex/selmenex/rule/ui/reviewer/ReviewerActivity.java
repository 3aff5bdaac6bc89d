/*
 * Shows the reviewer's web page through BirddoggrEvents.showPage. The page URL is formatted from
 * the reviewer_url string, the app id and the reviewer token stored in the default shared
 * preferences.
 */
package us.ixbebex.selmenex.rule.ui.reviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import us.ixbebex.selmenex.rule.R;
import us.ixbebex.selmenex.rule.webview.BirddoggrEvents;
import us.ixbebex.selmenex.shared.custom.CustomSettings;
import us.ixbebex.selmenex.shared.preferences.PreferenceKeys;

/**
 * The reviewer's page of videos to evaluate, opened with the token stored when the PIN was checked.
 */
public class ReviewerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing token becomes an empty string, so the URL is still built but carries no token.
        String token = PreferenceManager.getDefaultSharedPreferences(this).getString("" + PreferenceKeys.REVIEWER_TOKEN, "");
        // There is no setContentView here; what appears on screen is left entirely to showPage.
        BirddoggrEvents.showPage(this, R.string.reviewer_caption, getString(R.string.reviewer_url, CustomSettings.getAppId(), token));
    }

    public static void startMeUp(Context context) {
        context.startActivity(new Intent(context, ReviewerActivity.class));
    }
}
