/*
 * Opens the channel page: onCreate passes the channel caption and URL string to
 * BirddoggrEvents.showPage, which builds the same web view screen, and startMeUp starts this
 * activity from another one.
 */
package us.ixbebex.selmenex.rule.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import us.ixbebex.selmenex.rule.R;

/**
 * The organisation's channel, shown in a web view.
 */
public class TwitterChannel extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BirddoggrEvents.showPage(this, R.string.channel_caption, getString(R.string.channel_url));
    }

    public static void startMeUp(Activity activity) {
        activity.startActivity(new Intent(activity, TwitterChannel.class));
    }
}
