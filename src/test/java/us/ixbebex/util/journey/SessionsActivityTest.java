/*
 * Drives the sessions screen end to end under Robolectric. Two journeys are begun, so two sessions
 * are kept, and the list is checked to show a new-session row followed by the sessions, newest
 * first. The older row is then resumed and its report sent, after which the list screen must
 * finish with RESULT_OK. Last, three dated sessions are saved and deleted from the list until none
 * remain. Sessions are read and written straight through SessionUtil, so each step compares the
 * list's row count with the stored count.
 */
package us.ixbebex.util.journey;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

import us.ixbebex.util.journey.activity.JourneyActivity;
import us.ixbebex.util.journey.activity.SessionsActivity;
import us.ixbebex.util.journey.model.answer.Session;
import us.ixbebex.util.journey.util.SessionUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.ixbebex.util.journey.JourneyTesting.page;
import static us.ixbebex.util.journey.JourneyTesting.settle;
import static us.ixbebex.util.journey.JourneyTesting.tap;
import static us.ixbebex.util.journey.JourneyTesting.widget;

@RunWith(RobolectricTestRunner.class)
public class SessionsActivityTest {

    /** Kept sessions are listed newest first, resumed, deleted one by one, then all. */
    @Test
    public void sessionsAreListedResumedAndDeleted() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // an older session left on its third page, then a newer one just started
        JourneyActivity first = Robolectric.buildActivity(JourneyActivity.class,
                JourneyActivity.newIntent(0, true, context)).setup().get();
        page(first);
        tap(first, R.id.journey_next);
        tap(first, "Something else");
        assertEquals("description", page(first).getContainerId());
        // The pause keeps the second session's date strictly after the first one's, which the
        // after() check below depends on.
        Thread.sleep(5);
        page(Robolectric.buildActivity(JourneyActivity.class, JourneyActivity.newIntent(0, true, context)).setup().get());
        // The first value findAll yields is taken as the older session; the checks on rows 1 and 2
        // confirm that it sorts last.
        Session older = SessionUtil.findAll(context).values().iterator().next();

        ActivityController<SessionsActivity> controller = Robolectric.buildActivity(SessionsActivity.class).setup();
        SessionsActivity sessions = controller.get();
        settle();
        RecyclerView list = (RecyclerView) sessions.findViewById(R.id.sessions_recycler);
        // Three rows: the new-session row at position 0 plus the two kept sessions.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(context.getString(R.string.new_session), title(list, 0));
        // Each row view carries its Session as the view tag, which is how dates are read from the
        // list here.
        assertTrue(((Session) list.getChildAt(1).getTag()).getDate().after(older.getDate()));
        assertEquals(older.getDate(), ((Session) list.getChildAt(2).getTag()).getDate());

        // resume the older one: it opens on its last page kept, with its answer
        list.getChildAt(2).performClick();
        // The row click starts the journey for a result; its intent is then replayed in a fresh
        // JourneyActivity, as the system would do.
        Intent resume = shadowOf(sessions).getNextStartedActivityForResult().intent;
        JourneyActivity resumed = Robolectric.buildActivity(JourneyActivity.class, resume).setup().get();
        assertEquals("what", page(resumed).getContainerId());
        tap(resumed, "Something else");
        ((EditText) widget(resumed, "description")).setText("Resumed");
        tap(resumed, R.id.journey_next);
        tap(resumed, "Send report");
        assertEquals(Activity.RESULT_OK, shadowOf(resumed).getResultCode());
        // Hands the journey's result back to the list screen, which must then finish with
        // RESULT_OK of its own.
        shadowOf(sessions).receiveResult(resume, Activity.RESULT_OK, shadowOf(resumed).getResultIntent());
        assertTrue(sessions.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sessions).getResultCode());

        // delete one, then on the third deletion all the rest
        for (int i = 0; i < 3; i++) {
            // session(i) dates these one, two and three days back, so they are older than both
            // sessions made above and row 1 always holds the newest session still kept.
            SessionUtil.save(session(i), context);
        }
        sessions = Robolectric.buildActivity(SessionsActivity.class).setup().get();
        settle();
        list = (RecyclerView) sessions.findViewById(R.id.sessions_recycler);
        // Six rows: the new-session row plus five kept sessions, matching the 5 - deleted count
        // checked below.
        assertEquals(6, list.getAdapter().getItemCount());
        for (int deleted = 1; deleted <= 3; deleted++) {
            // Long-pressing row 1 removes the newest kept session each pass; for example, after
            // the second pass 3 sessions and 4 rows remain.
            list.getChildAt(1).performLongClick();
            confirm();
            assertEquals(5 - deleted, SessionUtil.findAll(context).size());
            assertEquals(6 - deleted, list.getAdapter().getItemCount());
        }
        // No long press comes first, so this accepts a further dialog that the third deletion
        // leaves showing; it clears every remaining session and leaves only the new-session row.
        confirm();
        assertEquals(0, SessionUtil.findAll(context).size());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    private static Session session(int days) {
        Session session = new Session();
        // Steps back (days + 1) whole days of 86400000 ms, so days = 0 gives one day ago; the long
        // literal keeps the product in long arithmetic.
        session.setDate(new Date(System.currentTimeMillis() - (days + 1) * 86400000L));
        return session;
    }

    private static String title(RecyclerView list, int position) {
        // The child index equals the adapter position only while the list is unscrolled.
        return ((TextView) list.getChildAt(position).findViewById(R.id.session_title)).getText().toString();
    }

    private static void confirm() {
        // Takes the most recently shown AlertDialog, whichever action opened it, and accepts it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }
}
