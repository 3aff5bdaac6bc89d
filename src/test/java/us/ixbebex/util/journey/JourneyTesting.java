/*
 * Gives the journey tests user-level actions that first wait for the UI. settle advances the main
 * looper, and page polls until the journey's current node has a view. widget, tap and dots read
 * from what page or the activity shows. Tapping by text searches the current page's view tree
 * depth first and clicks the nearest ancestor with a click listener. Each tap ends with settle so
 * the following read sees its result.
 */
package us.ixbebex.util.journey;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import us.ixbebex.util.journey.activity.JourneyActivity;
import us.ixbebex.util.journey.activity._JourneyActivity;
import us.ixbebex.util.journey.fragment._NodeFragment;
import us.ixbebex.util.widget.widget._Widget;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does on a journey screen, for the journey tests and the app's report.
 */
public class JourneyTesting {

    public static void settle() {
        // Advances the main looper's clock by 100 ms, running posted work and delayed work due
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits for journey.json to load (on its own thread) and the first page to show. */
    public static _NodeFragment page(_JourneyActivity activity) throws InterruptedException {
        // Up to 200 rounds of settle and a 20 ms sleep run here because the journey loads on its
        // own thread.
        for (int i = 0; i < 200; i++) {
            settle();
            _NodeFragment node = activity.getJourneyFragment().getCurrentNode();
            // A node without a view is not on screen yet, so the loop keeps waiting.
            if (node != null && node.getView() != null) {
                return node;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the journey did not show");
    }

    public static View widget(JourneyActivity activity, String metaKey) throws InterruptedException {
        for (_Widget widget : page(activity).getWidgets()) {
            // Widgets without app properties are skipped, and the first one whose meta key matches
            // is returned.
            if (widget.getAppProperties() != null && metaKey.equals(widget.getAppProperties().getMetaKey())) {
                return widget.getView();
            }
        }
        // page is called again only to name the current page in the failure message.
        throw new AssertionError("no widget " + metaKey + " on page " + page(activity).getContainerId());
    }

    public static void tap(JourneyActivity activity, String text) throws InterruptedException {
        View view = find(page(activity).getView(), text);
        // Climbs from the matching text view to the first ancestor that has a click listener,
        // since the text itself may not be clickable.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    public static void tap(JourneyActivity activity, int id) {
        // The id is looked up on the whole activity, so it reaches buttons outside the current
        // page.
        activity.findViewById(id).performClick();
        settle();
    }

    private static View find(View view, String text) {
        // contentEquals compares characters whatever CharSequence the view holds, styled text
        // included.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Searches depth first in child order; the first match wins, and null means nothing in
        // this subtree matched.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The number of progress dots, and which is full. */
    static int[] dots(JourneyActivity activity) {
        RecyclerView progress = (RecyclerView) activity.findViewById(R.id.journey_progress);
        // full stays -1 when no dot has a color; if several have one, the last laid-out child
        // wins.
        int full = -1;
        for (int i = 0; i < progress.getChildCount(); i++) {
            GradientDrawable dot = (GradientDrawable) ((ImageView) progress.getChildAt(i)).getDrawable();
            // A non-null color on the dot's GradientDrawable marks the full dot.
            if (dot.getColor() != null) {
                // The adapter position is used rather than i, since a child's index need not equal
                // its item position.
                full = progress.getChildAdapterPosition(progress.getChildAt(i));
            }
        }
        // The count comes from the adapter, so dots that are not laid out still count.
        return new int[]{progress.getAdapter().getItemCount(), full};
    }
}
