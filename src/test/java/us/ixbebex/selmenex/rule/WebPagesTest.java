/*
 * Checks that each web page type shows its caption and loads its bundled HTML asset, and that the
 * asset exists. Also checks that the rights page's extra button opens the rights link, that the
 * channel page loads the channel URL, and that each thank-you share button opens a share link and
 * finishes the screen. Each activity is built from the intent the code under test started, read
 * back with nextActivity.
 */
package us.ixbebex.selmenex.rule;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.ixbebex.selmenex.rule.ui.thankyou.ThankYouActivity;
import us.ixbebex.selmenex.rule.webview.TwitterChannel;
import us.ixbebex.selmenex.rule.webview.WebPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.ixbebex.selmenex.rule.UserSteps.nextActivity;

/** The web pages with the app's own HTML, the channel, and the thank-you screen's share buttons. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachPageShowsItsCaptionAndLoadsTheAppsPage() throws Exception {
        // Covers every enum value, so a new page type is tested with no change here.
        for (WebPage.WebViewType type : WebPage.WebViewType.values()) {
            // startMeUp only queues an activity start. The test then builds WebPage from that
            // queued intent itself.
            WebPage.startMeUp(app, type);
            WebPage page = Robolectric.buildActivity(WebPage.class, nextActivity()).setup().get();
            assertEquals(app.getString(type.getCaptionResId()), ((TextView) page.findViewById(R.id.webview_title)).getText().toString());
            String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
            // The asset name is the type's name in lower case, with "terms" replaced by "eula".
            // RIGHTS, for example, must load the page ending in -rights.html.
            assertEquals("file:///android_asset/aclu-ne-en-" + type.name().toLowerCase().replace("terms", "eula") + ".html", url);
            // Opening the asset proves the file is packaged: open throws if it is missing, and the
            // test fails.
            app.getAssets().open(Uri.parse(url).getLastPathSegment()).close();
            if (type == WebPage.WebViewType.RIGHTS) {
                page.findViewById(R.id.more_rights_button).performClick();
                // Only the RIGHTS page has the extra button. Its click must start a view of the
                // more_rights_url string.
                assertEquals(Uri.parse(app.getString(R.string.more_rights_url)), nextActivity().getData());
            }
        }

        Activity channel = Robolectric.buildActivity(TwitterChannel.class).setup().get();
        assertEquals(app.getString(R.string.channel_url), shadowOf((WebView) channel.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void theThankYouScreenSharesAndCloses() {
        // With false the usual text is kept. With true, below, the screen shows the
        // survey_thank_you_other text.
        ThankYouActivity.start(app, false);
        ThankYouActivity thanks = Robolectric.buildActivity(ThankYouActivity.class, nextActivity()).setup().get();
        thanks.findViewById(R.id.button_share_twitter).performClick();
        Intent tweet = nextActivity();
        // Only the host and the url query parameter of the share link are checked. The click must
        // also finish the screen.
        assertEquals("twitter.com", tweet.getData().getHost());
        assertEquals(app.getString(R.string.share_url), tweet.getData().getQueryParameter("url"));
        assertTrue(thanks.isFinishing());

        ThankYouActivity.start(app, true);
        ThankYouActivity other = Robolectric.buildActivity(ThankYouActivity.class, nextActivity()).setup().get();
        assertEquals(app.getString(R.string.survey_thank_you_other), ((TextView) other.findViewById(R.id.survey_thankyou_text)).getText().toString());
        other.findViewById(R.id.button_share_fb).performClick();
        assertEquals("www.facebook.com", nextActivity().getData().getHost());
        assertTrue(other.isFinishing());
    }
}
