/*
 * Checks that NewsItemsActivity lists news fetched from a local AppServer. One item is added on
 * the server, the activity is built and set up, and the test polls until the list in the content
 * view has an adapter. The single row's title and body TextViews must then show the added item's
 * first two strings.
 */
package us.ixbebex.selmenex.shared.ui;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.aclu.mobile.justice.ne.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import us.ixbebex.selmenex.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The news list (the menu and a pushed message open it): the server's news, shown title and text. */
@RunWith(RobolectricTestRunner.class)
public class NewsItemsActivityTest {

    @Test
    public void theServersNewsIsListed() throws Exception {
        AppServer server = AppServer.start(0);
        try {
            // Only the title and text are checked below, and the other arguments are passed as
            // given.
            server.addNews("Know your rights", "A new guide is out", "w", null, "http://localhost/guide");
            NewsItemsActivity news = Robolectric.buildActivity(NewsItemsActivity.class).setup().get();
            ListView newsList = null;
            // Up to 100 rounds of a 50 ms sleep and a main looper idle run here because the news
            // arrives after setup; the loop stops once the list exists and has an adapter.
            for (int i = 0; i < 100 && (newsList == null || newsList.getAdapter() == null); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                // The list is taken as the first child of the content frame, so the activity must
                // place its ListView there as the root view.
                newsList = (ListView) ((ViewGroup) news.findViewById(android.R.id.content)).getChildAt(0);
            }
            assertEquals(1, newsList.getAdapter().getCount());
            // Passing a null convertView makes the adapter inflate a fresh row for position 0.
            View item = newsList.getAdapter().getView(0, null, newsList);
            assertEquals("Know your rights", ((TextView) item.findViewById(R.id.notification_message)).getText().toString());
            assertEquals("A new guide is out", ((TextView) item.findViewById(R.id.notification_message_content)).getText().toString());
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server running.
            server.stop();
        }
    }
}
