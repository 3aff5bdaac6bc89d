/*
 * Activity that shows one of six content pages in a WebView, chosen by a WebViewType passed by
 * name in the intent. Each type holds a format-string resource for its URL and a caption resource,
 * and the URL is filled with the app id and the device language. The thank-you type uses its own
 * layout. The rights type may add a button that opens an external link and, for one app id prefix,
 * loads state-specific content in place of the resource URL.
 */
package us.ixbebex.selmenex.rule.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import selmenex.custom.HomeState;

import java.util.Locale;

import us.ixbebex.selmenex.rule.R;
import us.ixbebex.selmenex.rule.enums.ContentFileType;
import us.ixbebex.selmenex.shared.util.AppUtils;

public class WebPage extends Activity {


    /**
     * Each constant pairs a URL format resource (first argument) with a title caption resource
     * (second).
     */
    public static enum WebViewType {
        PRIVACY(R.string.webview_privacy_url, R.string.content_privacy_caption),
        TERMS(R.string.webview_eula_url, R.string.content_eula_caption),
        RIGHTS(R.string.webview_rights_url, R.string.content_rights_caption),
        ABOUT(R.string.webview_about_url, R.string.content_about_caption),
        THANKYOU(R.string.webview_thankyou_url, R.string.content_thankyou_caption),
        HELP(R.string.webview_help_url, R.string.content_help_caption);

        private final int captionResId;
        private final int webResId;

        private WebViewType(int res, int captionId) {
            webResId = res;
            captionResId = captionId;
        }

        public int getCaptionResId() {
            return captionResId;
        }

        public int getWebUrlResId(){
            return webResId;
        }

        public String getWebString(Context context) {
            // The URL resource is a format string: its first argument is the app_id string and its
            // second is the default locale's language code, such as "en".
            return context.getString(webResId, context.getString(R.string.app_id),Locale.getDefault().getLanguage());
        }

    }

    public static final String WEB_VIEW_TYPE="WEB_VIEW_TYPE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // valueOf throws NullPointerException if the extra is missing and IllegalArgumentException
        // if it is not a constant name, so the activity expects to be launched through startMeUp.
        WebViewType type = WebViewType.valueOf(getIntent().getStringExtra(WEB_VIEW_TYPE));
        String webViewLocation = type.getWebString(this);

        int layout = R.layout.webview;
        if (type == WebViewType.THANKYOU) {
            layout = R.layout.webview_thankyou;
        }
        // The layout must be set before the findViewById calls below, and both layouts are queried
        // with the same ids.
        setContentView(layout);

        TextView titleView = (TextView)findViewById(R.id.webview_title);
        titleView.setText(type.getCaptionResId());

        if (type == WebViewType.RIGHTS) {
            // The button stays hidden unless more_rights_url is non-empty, and a tap opens that
            // URL with whatever app handles ACTION_VIEW.
            if (getString(R.string.more_rights_url) !=null && getString(R.string.more_rights_url).length() > 0) {
                Button moreRightsButon = (Button) findViewById(R.id.more_rights_button);
                moreRightsButon.setVisibility(View.VISIBLE);

                moreRightsButon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = getString(R.string.more_rights_url);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                });
            }

            // For app ids starting with this prefix, state-specific rights content replaces the
            // URL built from the resource.
            if (AppUtils.getAppId(this).startsWith("latino-justice-voto")) {
                HomeState homeState = new HomeState();
                webViewLocation = homeState.getStateSpecificContent(this, ContentFileType.rights);
            }
        }

        WebView webView = (WebView)findViewById(R.id.webview);
        WebSettings webSettings =webView.getSettings();
        // JavaScript is enabled for every page type, not only the rights page.
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl(webViewLocation);
    }

    public static void startMeUp(Context context, WebViewType webViewType) {
        Intent intent = new Intent(context, WebPage.class);
        // Concatenating with "" calls toString(), which for this enum is the constant's name, so
        // onCreate can restore the type with valueOf.
        intent.putExtra(WEB_VIEW_TYPE, webViewType + "");
        context.startActivity(intent);
    }

}
