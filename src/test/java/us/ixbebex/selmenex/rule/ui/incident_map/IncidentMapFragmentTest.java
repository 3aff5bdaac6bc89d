/*
 * Sends three reports through the app, opens IncidentMapActivity centred on the configured default
 * location at zoom 9, and waits on the Google map for its markers. Only the two nearby incidents
 * must be drawn, each marker tagged with its RestIncident, and the map's /locations request must
 * carry the centre latitude. Tapping the centre marker and then its info window must open a VIEW
 * intent for the incident's page on the server. Zooming in close to the first incident must leave
 * one marker.
 */
package us.ixbebex.selmenex.rule.ui.incident_map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static us.ixbebex.selmenex.rule.UserSteps.launchAccepted;
import static us.ixbebex.selmenex.rule.UserSteps.sendReport;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import us.ixbebex.selmenex.rule.Bystander;
import us.ixbebex.selmenex.rule.R;
import us.ixbebex.selmenex.rule.api.model.rest.RestIncident;
import us.ixbebex.selmenex.server.AppServer;

/** Incidents near the map's centre are fetched and shown; a marker's info window opens its link. */
@RunWith(RobolectricTestRunner.class)
public class IncidentMapFragmentTest {

    private AppServer server;
    /**
     * Set from the getMapAsync callback; read only after the main looper has been idled.
     */
    private GoogleMap map;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A down event and an up event at the same point and time make a tap; metaState is 0.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void nearbyIncidentsAreShownAndOpenTheirLink() throws Exception {
        // reports sent through the app: two near where the map opens, one far east of it
        Bystander bystander = launchAccepted();
        sendReport(bystander, 0, "near");
        sendReport(bystander, 300, "a little east");
        sendReport(bystander, 20000, "far");
        // The first /incident request is the near report, whose guid the first marker must carry.
        String guid = server.received("/incident").get(0).get("guid");

        double lat = Double.parseDouble(bystander.getString(R.string.app_latitude));
        double lng = Double.parseDouble(bystander.getString(R.string.app_longitude));
        // newArguments takes the layout, the centre and zoom 9; the fragment is then found by its
        // class name as tag.
        Intent intent = IncidentMapActivity.newIntent(IncidentMapFragment.newArguments(R.layout.fragment_incident_map, lat, lng, 9f),
                RuntimeEnvironment.getApplication());
        IncidentMapActivity activity = Robolectric.buildActivity(IncidentMapActivity.class, intent).setup().get();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(IncidentMapFragment.class.getName());
        SupportMapFragment mapFragment = (SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map_container);
        // The callback runs during later looper idling, so map stays null until then.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
            }
        });
        // the map's first camera move ends and, two seconds later, the map fetches the incidents around its centre
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        View mapView = mapFragment.getView();
        // Polls up to 100 times, 50 ms apart, idling the main looper each time, until at least two
        // markers exist.
        for (int i = 0; i < 100 && map.getMarkers().size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        List<Marker> markers = map.getMarkers();
        assertEquals(2, markers.size());
        // Tags are checked by index: the first marker must hold the near report and the second the
        // one a little east.
        RestIncident incident = (RestIncident) markers.get(0).getTag();
        assertEquals(guid, incident.getGUID());
        assertEquals("near", incident.getMapNote());
        assertEquals("a little east", ((RestIncident) markers.get(1).getTag()).getMapNote());
        // Compared as strings, so the request's lat must be written as the double's string form.
        assertEquals("" + lat, server.received("/locations").get(0).get("lat"));

        // tap the marker at the centre for its info window, then tap the info window
        tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f);
        tap(mapView, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The opened link is the server's base URL followed by /incidents/ and the guid.
        assertEquals(server.url() + "/incidents/" + guid, opened.getDataString());

        // zoomed in on streets just north of the first incident, under a mile across: it is still shown
        Marker shown = markers.get(0);
        // Centres 0.001 degrees north of the first incident at zoom 16, which the existing comment
        // notes is under a mile across.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat + 0.001, lng), 16f));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Waits, up to 100 tries, until the earlier Marker object has left the list, then exactly
        // one marker must remain.
        for (int i = 0; i < 100 && markers.contains(shown); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, markers.size());
    }
}
