/*
 * Drives the dashboard fragments in Robolectric through the activity that launchAccepted returns.
 * Each test swaps a dashboard into that activity's container and taps its tiles. A tap's effect is
 * read from the next started intent, the default shared preferences, the listening status
 * singleton and view visibility. The flavour's own dashboard gets taps through its views'
 * listeners (tap); other types get them through the fragment's clickHandler (click). UserSteps
 * supplies idle, nextActivity, dialog and startedServices by static import.
 */
package us.ixbebex.selmenex.rule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import us.ixbebex.selmenex.rule.api.model.IncidentItemsV2;
import us.ixbebex.selmenex.rule.common.Preferences;
import us.ixbebex.selmenex.rule.common.SelmenexRuleDependencyInjector;
import us.ixbebex.selmenex.rule.enums.RequestEnum;
import us.ixbebex.selmenex.rule.services.PostUserDataIntentService;
import us.ixbebex.selmenex.rule.ui.dashboard.*;
import us.ixbebex.selmenex.rule.ui.incident_map.IncidentMapActivity;
import us.ixbebex.selmenex.rule.ui.video.VideoActivity;
import us.ixbebex.selmenex.rule.ui.video.VideoStreamActivity;
import us.ixbebex.selmenex.rule.webview.TwitterChannel;
import us.ixbebex.selmenex.rule.webview.WebPage;
import us.ixbebex.selmenex.shared.enums.DashboardType;
import us.ixbebex.selmenex.shared.preferences.PreferenceKeys;
import us.ixbebex.selmenex.shared.ui.NewsItemsActivity;
import us.ixbebex.util.journey.activity.JourneyActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.ixbebex.selmenex.rule.UserSteps.*;

/** Each dashboard that DashboardFactory returns shows its tiles and each click acts. */
@RunWith(RobolectricTestRunner.class)
public class DashboardsTest {

    /**
     * The activity every test works in: dashboards go into its R.id.container, and views are
     * looked up in it.
     */
    private Bystander bystander;

    @Before
    public void start() {
        bystander = launchAccepted();
        startedServices();
        // GPS is turned on, so turning witness mode on is not stopped by location being off; the
        // flavour test later turns it off on purpose.
        shadowOf((LocationManager) bystander.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void eachDashboardTypeGetsItsDashboard() {
        // Indexed by ordinal, so entry i is the class expected for DashboardType.values()[i]; for
        // example, the first constant expects DashboardMobileJustice. Adding or reordering
        // constants needs this array to change in step, one entry per constant.
        Class<?>[] expected = {DashboardMobileJustice.class, DashboardBirddoggr.class, DashboardKbfl.class, DashboardDefault.class,
                DashboardYStop.class, DashboardDefault.class, DashboardDefault.class, DashboardDefault.class, DashboardMobileJustice.class,
                DashboardMobileJustice.class, DashboardTexas.class, DashboardLatinoJustice.class, DashboardParentPatrol.class, DashboardFaciesBook.class};
        for (DashboardType type : DashboardType.values()) {
            // The type name is the failure message, so a failure tells which constant went to the
            // wrong class.
            assertEquals(type.name(), expected[type.ordinal()], DashboardFactory.getDashboard(type).getClass());
        }
    }

    @Test
    public void theFlavoursDashboardShowsItsTilesAndEachTapActs() {
        assertEquals(View.VISIBLE, view(R.id.welcome_message).getVisibility());
        assertTile(R.id.menu_rights, "Rights", R.drawable.info_rights_v1);
        assertTile(R.id.menu_settings, "Settings", R.drawable.info_settings_v1);
        // Witness mode starts off, which the red dot shows.
        assertEquals(R.drawable.witness_dot_red, icon((ImageView) view(R.id.witness_state)));

        assertEquals("RIGHTS", tap(R.id.menu_rights).getStringExtra(WebPage.WEB_VIEW_TYPE));
        // The first tap also hides the welcome message.
        assertEquals(View.GONE, view(R.id.welcome_message).getVisibility());
        assertEquals(NewsItemsActivity.class.getName(), tap(R.id.menu_alerts).getComponent().getClassName());
        assertEquals(Preferences.class.getName(), tap(R.id.menu_settings).getComponent().getClassName());
        assertEquals(Uri.parse("https://org.selmenex.example/donate"), tap(R.id.menu_donate).getData());
        Intent dial = tap(R.id.menu_hotline);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());
        assertEquals(Uri.parse("https://org.selmenex.example"), tap(R.id.liberty_art).getData());

        // Report and record start for a result, each with its RequestEnum ordinal as the request
        // code.
        assertForResult(R.id.menu_report, JourneyActivity.class, RequestEnum.RETURNED_FROM_SURVEY);
        assertForResult(R.id.menu_record, VideoStreamActivity.class, RequestEnum.RETURNED_FROM_VIDEO);

        assertEquals(VideoActivity.class.getName(), tap(R.id.menu_test).getComponent().getClassName());
        // Pausing and then resuming after the test screen is what makes the dashboard show the
        // share prompt.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(bystander);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(bystander);
        idle();
        assertEquals("share prompt after the test", View.VISIBLE, view(R.id.share_message).getVisibility());
        view(R.id.share_close).performClick();
        assertEquals(View.GONE, view(R.id.share_message).getVisibility());

        // Each tap toggles witness mode: this first one turns it on and the dot green.
        tap(R.id.menu_listen);
        assertTrue(SelmenexRuleDependencyInjector.getInstance().getListeningStatus().isListeningIsOn());
        assertEquals(R.drawable.witness_dot_green, icon((ImageView) view(R.id.witness_state)));

        // With GPS off, the first tap turns witness mode off and the second must not turn it on
        // again.
        shadowOf((LocationManager) bystander.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        tap(R.id.menu_listen);
        tap(R.id.menu_listen);
        assertFalse("off, and not on again with location off", SelmenexRuleDependencyInjector.getInstance().getListeningStatus().isListeningIsOn());
    }

    @Test
    public void theDefaultDashboardShowsItsMainButtonsAndTogglesWitnessMode() {
        DashboardBase dashboard = show(DashboardType.mobile_justice_1);
        assertTile(R.id.menu_record, "Record", R.drawable.icon_record);
        assertTile(R.id.menu_listen, "Witness", R.drawable.icon_witness);
        // The listen button's tag holds its state as "off" or "on".
        assertEquals("off", view(R.id.menu_listen).getTag());
        click(dashboard, R.id.menu_listen);
        assertEquals("on", view(R.id.menu_listen).getTag());
        assertEquals(Uri.parse("https://org.selmenex.example"), click(dashboard, R.id.main_logo).getData());
    }

    /** An upload goes on when the screen turns while the video is copied; a copy that fails says so. */
    @Test
    public void theTexasDashboardTakesTheUserInfoAndOpensItsChannelAndUploads() throws Exception {
        // Removing this key makes the welcome panel, with its user info fields, show again.
        PreferenceManager.getDefaultSharedPreferences(bystander).edit().remove("FIRST_TIME_WELCOME_SCREEN_SHOWN").commit();
        DashboardBase dashboard = show(DashboardType.mobile_justice_texas);
        assertEquals(View.VISIBLE, view(R.id.welcome_message).getVisibility());
        ((EditText) view(R.id.user_email)).setText("a@b.example");
        ((EditText) view(R.id.user_phone)).setText("5551234");
        ((EditText) view(R.id.user_zip)).setText("78701");
        view(R.id.welcome_go).performClick();
        assertEquals(View.GONE, view(R.id.welcome_message).getVisibility());
        // Sending the user info starts PostUserDataIntentService.
        assertTrue(startedServices().contains(PostUserDataIntentService.class.getName()));

        assertEquals(TwitterChannel.class.getName(), click(dashboard, R.id.menu_listen).getComponent().getClassName());
        assertEquals("www.youtube.com", click(dashboard, R.id.menu_alerts).getData().getHost());
        click(dashboard, R.id.menu_upload);
        // Upload asks the system to pick content of the video type rather than opening an app
        // screen.
        ShadowActivity.IntentForResult pick = shadowOf(bystander).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("video/*", pick.intent.getType());

        // reading opens once the copy has begun reading the picked video; detached holds that read
        // until the fragment is removed, so the dashboard goes away mid-copy.
        CountDownLatch reading = new CountDownLatch(1), detached = new CountDownLatch(1);
        Uri picked = Uri.parse("content://media/external/video/media/1");
        shadowOf(bystander.getContentResolver()).registerInputStream(picked, new InputStream() {
            @Override
            public int read() {
                reading.countDown();
                // Waits until detached opens; an interrupt does not end the wait early, and
                // returning -1 then ends the stream with no data.
                while (detached.getCount() > 0) {
                    try {
                        detached.await();
                    } catch (InterruptedException cancelled) {
                    }
                }
                return -1;
            }
        });
        // Hands the pick to the dashboard as the system would, with the SELECT_VIDEO ordinal as
        // the request code.
        dashboard.onActivityResult(RequestEnum.SELECT_VIDEO.ordinal(), Activity.RESULT_OK, new Intent().setData(picked));
        // The read blocks until detached opens, which happens below on this thread, so the copy
        // must run on another thread; this waits up to five seconds for it to start.
        assertTrue(reading.await(5, TimeUnit.SECONDS));
        // commitNow removes the dashboard at once, as a screen turn would, while the copy is still
        // blocked.
        bystander.getSupportFragmentManager().beginTransaction().remove(dashboard).commitNow();
        detached.countDown();
        // Polls up to 200 times, 25 ms apart (about five seconds), until the stored incident list
        // has an entry.
        for (int i = 0; i < 200 && IncidentItemsV2.load(bystander).getIncidentItems().isEmpty(); i++) {
            Thread.sleep(25);
        }
        // The stored incident is marked as having a video, so the upload went on after the
        // fragment was removed.
        assertEquals(1, IncidentItemsV2.load(bystander).getIncidentItems().get(0).getHasVideo());

        Uri unreadable = Uri.parse("content://media/external/video/media/2");
        // A stream whose first read throws stands for a video that cannot be copied.
        shadowOf(bystander.getContentResolver()).registerInputStream(unreadable, new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("unreadable");
            }
        });
        show(DashboardType.mobile_justice_texas).onActivityResult(RequestEnum.SELECT_VIDEO.ordinal(), Activity.RESULT_OK, new Intent().setData(unreadable));
        // Idling each round lets the failure dialog, posted to the main looper, be shown.
        for (int i = 0; i < 200 && dialog("Video Upload Issue") == null; i++) {
            Thread.sleep(25);
            idle();
        }
        assertNotNull(dialog("Video Upload Issue"));
    }

    @Test
    public void theBroadcastDashboardTogglesBroadcastAndWitness() {
        DashboardBase dashboard = show(DashboardType.kbfl);
        // The broadcast tile's background colour before the tap, kept to compare with afterwards.
        int off = ((ColorDrawable) view(R.id.menu_broadcast).getBackground()).getColor();
        click(dashboard, R.id.menu_broadcast);
        // The preference key is the PreferenceKeys constant turned into a string.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(bystander).getBoolean("" + PreferenceKeys.BROADCAST_LOCATION, false));
        assertTrue(off != ((ColorDrawable) view(R.id.menu_broadcast).getBackground()).getColor());
        click(dashboard, R.id.menu_listen);
        assertTrue(SelmenexRuleDependencyInjector.getInstance().getListeningStatus().isListeningIsOn());
        assertForResult(dashboard, R.id.menu_report, JourneyActivity.class, RequestEnum.RETURNED_FROM_SURVEY);
    }

    @Test
    public void theOtherDashboardsCaptionTheirTilesAndAct() {
        DashboardBase dashboard = show(DashboardType.y_stop);
        // Other dashboards caption the same tile ids differently, so each type's captions are
        // checked separately.
        assertEquals("SETUP", caption(R.id.menu_settings));
        assertForResult(dashboard, R.id.menu_report_to_police, JourneyActivity.class, RequestEnum.RETURNED_FROM_SURVEY);

        dashboard = show(DashboardType.parent_patrol);
        TextView rights = (TextView) view(R.id.menu_rights).findViewById(R.id.caption);
        assertEquals(bystander.getResources().getColor(R.color.accent_ltblue), rights.getCurrentTextColor());
        assertEquals(IncidentMapActivity.class.getName(), click(dashboard, R.id.menu_map).getComponent().getClassName());
        click(dashboard, R.id.menu_listen);
        assertEquals(R.drawable.witness_dot_green, icon((ImageView) view(R.id.witness_state)));

        show(DashboardType.faciesbook_fr);
        assertTile(R.id.menu_rights, "ALERTES", R.drawable.faciesbook_whistle_button);
        // Touch points are given on a 1440-pixel-wide scale and then scaled to the screen width;
        // for example, at 1080 pixels wide the scale is 0.75, and (200, 100) becomes (150, 75).
        float scale = bystander.getResources().getDisplayMetrics().widthPixels / 1440f;
        // A touch near the top starts the journey screen for a result; one lower down opens the
        // incident map.
        touch(200 * scale, 100 * scale);
        assertEquals(JourneyActivity.class.getName(), shadowOf(bystander).getNextStartedActivityForResult().intent.getComponent().getClassName());
        touch(100 * scale, 1200 * scale);
        assertEquals(IncidentMapActivity.class.getName(), nextActivity().getComponent().getClassName());

        dashboard = show(DashboardType.birddoggr);
        assertTile(R.id.menu_help, "Help", R.drawable.info_help_v1);
        Object witness = view(R.id.witness_state).getTag();
        click(dashboard, R.id.menu_listen);
        // Only checks that the tag changed, whatever its values.
        assertFalse(witness.equals(view(R.id.witness_state).getTag()));

        dashboard = show(DashboardType.latino_justice_voto);
        assertTile(R.id.menu_rights, "Rights", R.drawable.info_rights);
    }

    @Test
    public void eachDashboardShowsOnlyTilesThatAct() {
        for (DashboardType type : DashboardType.values()) {
            // The welcome panel is brought back for each type, so its buttons are tried too.
            PreferenceManager.getDefaultSharedPreferences(bystander).edit().remove("FIRST_TIME_WELCOME_SCREEN_SHOWN").commit();
            List<View> views = new ArrayList<>();
            all(show(type).getView(), views);
            for (View v : views) {
                // Tries each shown, clickable Button or tile (a view holding a caption) and
                // requires that every click changes the recorded state.
                if (v.isShown() && v.isClickable() && (v instanceof Button || v.findViewById(R.id.caption) != null)) {
                    String before = state(views);
                    v.performClick();
                    idle();
                    // The failure message names the type and the view's resource entry name.
                    assertNotEquals(type + ": " + v.getResources().getResourceEntryName(v.getId()), before, state(views));
                }
            }
        }
    }

    /**
     * Collects the view and all its descendants depth first, each parent before its children.
     */
    private static void all(View view, List<View> views) {
        views.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all(((ViewGroup) view).getChildAt(i), views);
        }
    }

    /** What a tap can change: a screen opened, a setting, witness mode, what is shown. */
    private String state(List<View> views) {
        // Joins the next started intent, all default shared preferences and the listening status,
        // then one digit per collected view, 1 if shown; for example, a tap that only hides the
        // welcome panel flips its digits from 1 to 0.
        StringBuilder state = new StringBuilder(nextActivity() + " " + PreferenceManager.getDefaultSharedPreferences(bystander).getAll()
                + SelmenexRuleDependencyInjector.getInstance().getListeningStatus().isListeningIsOn());
        for (View v : views) {
            state.append(v.isShown() ? 1 : 0);
        }
        return state.toString();
    }

    /** Shows the dashboard as the build whose app_dashboard names this type would: the layout's taps go to it. */
    private DashboardBase show(DashboardType type) {
        DashboardBase dashboard = DashboardFactory.getDashboard(type);
        // commitNow attaches the fragment before the field is set and before any views are looked
        // up.
        bystander.getSupportFragmentManager().beginTransaction().replace(R.id.container, dashboard).commitNow();
        // Reflection writes the activity's "fragment" field, which the layout's click routing goes
        // through.
        ReflectionHelpers.setField(bystander, "fragment", dashboard);
        idle();
        return dashboard;
    }

    private View view(int id) {
        return bystander.findViewById(id);
    }

    private String caption(int tileId) {
        return ((TextView) view(tileId).findViewById(R.id.caption)).getText().toString();
    }

    private static int icon(ImageView imageView) {
        // Robolectric's drawable shadow records the resource id the drawable was created from, and
        // icons are compared by that id.
        return shadowOf(imageView.getDrawable()).getCreatedFromResId();
    }

    private void assertTile(int tileId, String caption, int iconId) {
        assertEquals(caption, caption(tileId));
        assertEquals(iconId, icon((ImageView) view(tileId).findViewById(R.id.icon)));
    }

    /** A tap on the flavour's dashboard, through the layout's click handler. */
    private Intent tap(int id) {
        // performClick runs the view's own listener, as a real tap on the flavour's dashboard
        // would.
        view(id).performClick();
        idle();
        return nextActivity();
    }

    /** A tap on another dashboard, which the layout hands to that dashboard's click handler. */
    private Intent click(DashboardBase dashboard, int id) {
        // A hidden view fails here first, so click never acts on a tile the user could not see.
        assertTrue("shown", view(id).isShown());
        // Calls the fragment's clickHandler directly with the view, bypassing the view's own
        // listener.
        dashboard.clickHandler(view(id));
        idle();
        return nextActivity();
    }

    private void assertForResult(int id, Class<?> screen, RequestEnum request) {
        view(id).performClick();
        assertStartedForResult(screen, request);
    }

    private void assertForResult(DashboardBase dashboard, int id, Class<?> screen, RequestEnum request) {
        assertTrue("shown", view(id).isShown());
        dashboard.clickHandler(view(id));
        assertStartedForResult(screen, request);
    }

    private void assertStartedForResult(Class<?> screen, RequestEnum request) {
        idle();
        // Takes the next activity started for a result and checks both its class and its request
        // code.
        ShadowActivity.IntentForResult started = shadowOf(bystander).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(request.ordinal(), started.requestCode);
    }

    private void touch(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN, with no move or up, dispatched to the action_buttons container at
        // coordinates within that view.
        view(R.id.action_buttons).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        idle();
    }
}
