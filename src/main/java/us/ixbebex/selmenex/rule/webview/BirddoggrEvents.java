/*
 * Shows a web page in the app's web view screen. onCreate hands the events caption and URL string
 * to showPage, which TwitterChannel also uses for its own page, and startMeUp opens this screen
 * from another activity.
 */
package us.ixbebex.selmenex.rule.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import us.ixbebex.selmenex.rule.R;

/**
 * The events page, shown in a web view.
 */
public class BirddoggrEvents extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage(this, R.string.events_caption, getString(R.string.events_url));
    }

    /**
     * Shows the page in the web view layout; links open in the same view.
     */
    public static void showPage(Activity activity, int captionResId, String url) {
        // setContentView must come before the findViewById calls below, which look up the title
        // and the web view in this layout.
        activity.setContentView(R.layout.webview);
        ((TextView) activity.findViewById(R.id.webview_title)).setText(captionResId);

        WebView webView = (WebView) activity.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes the view load followed links itself instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    public static void startMeUp(Activity activity) {
        activity.startActivity(new Intent(activity, BirddoggrEvents.class));
    }
}
