/*
 * Setting a plain WebViewClient in the constructor keeps page navigation in this view.
 * setJavaScriptEnabled forwards a switch to its WebSettings.
 */
package us.ixbebex.util.widget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The browser widget's web page view; links open inside it.
 */
public class BrowserWidgetView extends WebView {

    public BrowserWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient());
    }

    public void setJavaScriptEnabled(boolean enabled) {
        getSettings().setJavaScriptEnabled(enabled);
    }
}
