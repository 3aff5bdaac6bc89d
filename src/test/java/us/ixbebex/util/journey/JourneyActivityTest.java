/*
 * Drives JourneyActivity and a drawer-hosted journey through JourneyTesting's user actions,
 * checking the pages shown, the progress dots and the result the activity returns. The first test
 * fills journey 0, takes one branch, goes back, takes another, and reads the answers from the path
 * items in the result intent. The second opens journey 1 with a custom label layout and checks
 * that the back button clears earlier answers. The third switches journeys from the drawer menu
 * and stacks a fragment over one. The last checks the order of callbacks
 * ViewPagerOnFragmentChangeListener sends to Page fragments.
 */
package us.ixbebex.util.journey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.ixbebex.util.activity.DrawerActivity;
import us.ixbebex.util.journey.activity.JourneyActivity;
import us.ixbebex.util.journey.fragment.JourneyParentFragment;
import us.ixbebex.util.journey.fragment.SessionsFragment;
import us.ixbebex.util.journey.fragment.JourneyFragment;
import us.ixbebex.util.view.util.ViewPagerOnFragmentChangeListener;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.ixbebex.util.journey.JourneyTesting.dots;
import static us.ixbebex.util.journey.JourneyTesting.page;
import static us.ixbebex.util.journey.JourneyTesting.tap;
import static us.ixbebex.util.journey.JourneyTesting.widget;

@RunWith(RobolectricTestRunner.class)
public class JourneyActivityTest {

    /** The report, page by page, with a branch taken back and another chosen. */
    @Test
    public void reportIsFilledPageByPageAndReturnsTheAnswers() throws Exception {
        // Journey 0 starts on the when page, and the flag is passed as given.
        Intent intent = JourneyActivity.newIntent(0, false, RuntimeEnvironment.getApplication());
        JourneyActivity activity = Robolectric.buildActivity(JourneyActivity.class, intent).setup().get();

        assertEquals("when", page(activity).getContainerId());
        // Dots read as count and full index: {4, 0} is four dots with the first full, and after
        // the force branch the count becomes five, so the count follows the branch taken.
        assertArrayEquals(new int[]{4, 0}, dots(activity));
        ((DatePicker) widget(activity, "incident_date")).updateDate(2026, Calendar.NOVEMBER, 5);
        TimePicker time = (TimePicker) widget(activity, "incident_time");
        time.setHour(14);
        time.setMinute(30);
        // Next moves on from the when page, and tap settles the looper so that the following page
        // read sees the change.
        tap(activity, R.id.journey_next);

        assertEquals("what", page(activity).getContainerId());
        // Tapping a choice by its text clicks its clickable ancestor and opens that branch's page
        // with no next button.
        tap(activity, "I saw force used");
        assertEquals("force", page(activity).getContainerId());
        // Five dots on this branch, with the third one full.
        assertArrayEquals(new int[]{5, 2}, dots(activity));
        ((CheckBox) widget(activity, "injured")).setChecked(true);

        // back goes to the choice, where another branch is taken
        activity.onBackPressed();
        // settle lets the back transaction finish before the page is read.
        JourneyTesting.settle();
        assertEquals("what", page(activity).getContainerId());
        // A different branch from the same choice replaces the force branch in the path.
        tap(activity, "I saw someone stopped or searched");
        assertEquals("stop", page(activity).getContainerId());
        ((EditText) widget(activity, "officer_badge")).setText("B-1234");
        tap(activity, R.id.journey_next);

        assertEquals("description", page(activity).getContainerId());
        // The stop branch also has five dots, and description is the fourth.
        assertArrayEquals(new int[]{5, 3}, dots(activity));
        ((EditText) widget(activity, "description")).setText("Two officers searched a man");
        tap(activity, R.id.journey_next);

        assertEquals("contact", page(activity).getContainerId());
        ((EditText) widget(activity, "contact_name")).setText("Ann Lee");
        ((EditText) widget(activity, "contact_email")).setText("ann@example.org");
        ((EditText) widget(activity, "contact_phone")).setText("5550100");
        // The send button is found by its text, like a choice, and it finishes the activity with a
        // result.
        tap(activity, "Send report");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result holds the path as a serializable ArrayList of Bundles. Five are expected,
        // matching when, what, stop, description and contact.
        ArrayList<Bundle> pathItems = (ArrayList<Bundle>) shadowOf(activity).getResultIntent().getExtras()
                .getSerializable(JourneyFragment.Result.pathItems.name());
        assertEquals(5, pathItems.size());
        // The answers from all path items are merged into one map, which assumes each key appears
        // on one page only.
        Map<String, String> answers = new HashMap<>();
        for (Bundle pathItem : pathItems) {
            // Each path item carries a positive value under date.
            assertTrue(pathItem.getLong(JourneyFragment.Result.PathItem.date.name()) > 0);
            Bundle bundle = pathItem.getBundle(JourneyFragment.Result.PathItem.answers.name());
            for (String key : bundle.keySet()) {
                answers.put(key, bundle.getString(key));
            }
        }
        Calendar date = Calendar.getInstance();
        // The date answer is a millisecond count in a string; only the day and month are checked,
        // read in the default time zone.
        date.setTimeInMillis(Long.parseLong(answers.get("incident_date")));
        assertEquals(5, date.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.NOVEMBER, date.get(Calendar.MONTH));
        // Hour 14 and minute 30 come back joined by a colon.
        assertEquals("14:30", answers.get("incident_time"));
        // The choice is stored as the branch id under incident_type.
        assertEquals("stop", answers.get("incident_type"));
        assertEquals("B-1234", answers.get("officer_badge"));
        assertEquals("Two officers searched a man", answers.get("description"));
        assertEquals("Ann Lee", answers.get("contact_name"));
        assertEquals("ann@example.org", answers.get("contact_email"));
        assertEquals("5550100", answers.get("contact_phone"));
        assertFalse("the branch gone back from is undone", answers.containsKey("injured"));
    }

    /**
     * The report to police, opened as the app opens a journey (its toolbar handed over in
     * the intent's extras); its back button undoes all, its back press location is "home".
     */
    @Test
    public void policeReportUndoesAllAndGoesHome() throws Exception {
        // Journey 1 starts on the stop page.
        Intent intent = JourneyActivity.newIntent(1, false, RuntimeEnvironment.getApplication());
        // setCustomAppearance writes the label layout and its text view id into the intent's
        // extras, so it must run before the activity is built from that intent.
        JourneyFragment.setCustomAppearance(R.layout.include_journey_item_label, R.id.journey_item_label, null, null,
                intent.getExtras());
        JourneyActivity activity = Robolectric.buildActivity(JourneyActivity.class, intent).setup().get();

        assertEquals("stop", page(activity).getContainerId());
        // The label view comes from the custom layout and shows the journey's title.
        assertEquals("Report to police", ((TextView) activity.findViewById(R.id.journey_item_label)).getText().toString());
        tap(activity, R.id.journey_next);
        ((EditText) widget(activity, "officer_badge")).setText("B-99");
        tap(activity, R.id.journey_next);
        assertEquals("contact", page(activity).getContainerId());

        // The back button resets the whole journey: the page returns to stop and the dots read {3,
        // 0}.
        tap(activity, R.id.journey_back);
        assertEquals("stop", page(activity).getContainerId());
        assertArrayEquals(new int[]{3, 0}, dots(activity));
        tap(activity, R.id.journey_next);
        // The badge typed before the reset no longer shows.
        assertEquals("", ((EditText) widget(activity, "officer_badge")).getText().toString());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // A back press here ends the journey with RESULT_CANCELED rather than a result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /**
     * A DrawerActivity shows the journey its menu names, and a fragment stacked over it
     * goes with back, its title and its onUnstacked with it.
     */
    @Test
    public void drawerHostsJourneysAndStacksFragments() throws Exception {
        // The drawer opens its default item, drawer_report, which the override below maps to
        // journey 0.
        JourneysDrawerActivity activity = Robolectric.buildActivity(JourneysDrawerActivity.class).setup().get();
        assertEquals("when", page(journey(activity)).getContainerId());
        // Once hosted in the drawer, the journey fragment has a parent view for snackbars.
        assertNotNull(journey(activity).getSnackBarParent());

        // drawer_police maps to journey 1, which replaces the shown journey and takes the menu
        // item's title as the bar title.
        activity.onNavigationItemSelected(activity.getNavigationView().getMenu().findItem(R.id.drawer_police));
        JourneyTesting.settle();
        assertEquals("stop", page(journey(activity)).getContainerId());
        assertEquals("Report to police", activity.getSupportActionBar().getTitle());

        final boolean[] unstacked = {false};
        // The stacked fragment gets its own title, and the runnable is the onUnstacked callback,
        // run when back pops it.
        activity.stackFragment(SessionsFragment.newInstance(false), "Sessions", new Runnable() {
            @Override
            public void run() {
                unstacked[0] = true;
            }
        });
        JourneyTesting.settle();
        assertEquals("Sessions", activity.getSupportActionBar().getTitle());
        activity.onBackPressed();
        JourneyTesting.settle();
        assertTrue(unstacked[0]);
        // Popping restores the journey's title and leaves its page where it was.
        assertEquals("Report to police", activity.getSupportActionBar().getTitle());
        assertEquals("stop", page(journey(activity)).getContainerId());
    }

    /** A pager's listener tells the pages on screen, from the page the pager starts on. */
    @Test
    public void pagerListenerTellsThePagesOnScreen() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ViewPager pager = new ViewPager(activity);
        // The pager needs an id before fragments are added, since FragmentPagerAdapter puts them
        // in the container with that id and tags them by it.
        pager.setId(R.id.container);
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Page page = new Page();
                page.name = new String[]{"a", "b", "c"}[position];
                return page;
            }

            @Override
            public int getCount() {
                return 3;
            }
        };
        pager.setAdapter(adapter);
        // The pager is moved to page 2 before the listener is added, so the listener has to start
        // from the pager's current page, c.
        pager.setCurrentItem(2);
        pager.addOnPageChangeListener(new ViewPagerOnFragmentChangeListener(pager, adapter));
        // calls is static and shared by every Page, so it is cleared just before the events under
        // check.
        Page.calls.clear();
        activity.setContentView(pager);
        shadowOf(Looper.getMainLooper()).idle();
        pager.beginFakeDrag();
        pager.endFakeDrag();
        pager.setCurrentItem(1, false);
        // Reads as: c is selected once the looper idles, the fake drag gives c away, and the jump
        // to page 1 without smooth scrolling deselects c and selects b.
        assertEquals(Arrays.asList("c selected", "c away", "c deselected", "b selected"), Page.calls);
    }

    /**
     * Pager page that records each listener callback into the shared calls list as its name plus
     * the event.
     */
    public static class Page extends Fragment implements ViewPagerOnFragmentChangeListener.ViewPagerFragment {
        static final List<String> calls = new ArrayList<>();
        String name;

        private void call(String what) {
            // A page that is not added is recorded as unadded, so a callback to a detached page
            // fails the comparison.
            calls.add((isAdded() ? name : "unadded " + name) + " " + what);
        }

        @Override public void onViewPagerFragmentIdle() { call("idle"); }
        @Override public void onViewPagerFragmentScrollAway() { call("away"); }
        @Override public void onViewPagerFragmentSelected() { call("selected"); }
        @Override public void onViewPagerFragmentDeselected() { call("deselected"); }
    }

    /**
     * Relies on the drawer adding the journey fragment with its class name as tag.
     */
    private static JourneyParentFragment journey(DrawerActivity activity) {
        return (JourneyParentFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(JourneyParentFragment.class.getName());
    }

    /**
     * Minimal DrawerActivity for the drawer test, with the drawer_journeys menu, no header and
     * drawer_report as the default item.
     */
    public static class JourneysDrawerActivity extends DrawerActivity {
        @Override
        public void doOnDrawerOpened() {
        }

        @Override
        protected int getMenuResId() {
            return R.menu.drawer_journeys;
        }

        @Override
        protected View getHeaderView() {
            return null;
        }

        @Override
        protected int getDefaultNavigationItemId() {
            return R.id.drawer_report;
        }

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Any item other than drawer_report opens journey 1.
            int journeyId = item.getItemId() == R.id.drawer_report ? 0 : 1;
            // navigateTo gets the menu item's title, which becomes the action bar title the test
            // checks.
            navigateTo(JourneyParentFragment.newInstance(JourneyParentFragment.setupArguments(journeyId, false)),
                    item.getTitle().toString());
            return true;
        }
    }
}
