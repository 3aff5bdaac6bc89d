/*
 * Tracks the device's place with the platform's LocationManager while something needs it: the
 * current incident (a report or a recording under way) and listening (witness mode on). It follows
 * the rule.events posted on the default EventBus. A recording's first place alerts the listeners
 * near it when the user broadcasts their location; each place while listening keeps this device's
 * row of the listen table, and the first one of a turn-on tells the server that witness mode is on.
 */
package us.ixbebex.selmenex.rule.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import de.greenrobot.event.EventBus;

import us.ixbebex.selmenex.rule.R;
import us.ixbebex.selmenex.rule.api.model.WitnessModeToggle;
import us.ixbebex.selmenex.rule.aws.SendIncidentAlertToListeners;
import us.ixbebex.selmenex.rule.aws.TurnOffListenIntentService;
import us.ixbebex.selmenex.rule.aws.UpdateCoordsForListenIntentService;
import us.ixbebex.selmenex.rule.common.CurrentIncident;
import us.ixbebex.selmenex.rule.common.SelmenexRuleDependencyInjector;
import us.ixbebex.selmenex.rule.enums.RequestEnum;
import us.ixbebex.selmenex.rule.events.LocationReportStartedEvent;
import us.ixbebex.selmenex.rule.events.LocationReportStopEvent;
import us.ixbebex.selmenex.rule.events.LocationVideoStartedEvent;
import us.ixbebex.selmenex.rule.events.LocationWitnessModeEndedEvent;
import us.ixbebex.selmenex.rule.events.LocationWitnessModeStartedEvent;
import us.ixbebex.selmenex.rule.services.WitnessModeIntentService;
import us.ixbebex.selmenex.shared.aws.SimpleDB;
import us.ixbebex.selmenex.shared.aws.enums.MobileJusticeListenField;
import us.ixbebex.selmenex.shared.custom.CustomSettings;
import us.ixbebex.selmenex.shared.util.TimeUtils;

/**
 * Runs as a started, sticky service with no binding. The static instance lets killMe reach it, and
 * five flags decide whether updates are requested and what each new place triggers.
 */
public class LocationTrackingService extends Service implements LocationListener {

    private static final String TAG = "LocationTrackingService";
    /**
     * Passed to every requestLocationUpdates call as hints: updates about a minute apart and after
     * at least 50 metres of movement.
     */
    private static final long MIN_TIME_MS = 60 * 1000;
    private static final float MIN_DISTANCE_M = 50;

    /**
     * Cleared in onDestroy only while it still points at this object, so an older instance's
     * destroy never wipes a newer one's reference.
     */
    private static LocationTrackingService instance;

    private LocationManager locationManager;
    /**
     * Set by a report or recording start and cleared by a stop event or killMe. While it is true,
     * each place is stored on the current incident.
     */
    private boolean trackingIncident = false;
    /**
     * Chooses setIncidentLocation, for a recording, over setCurrentLocationIfNeeded, for a report.
     */
    private boolean incidentFromRecord = false;
    /**
     * Armed by a recording start and cleared at the first place handled, so listeners are alerted
     * at most once per recording start.
     */
    private boolean alertToSend = false;
    private boolean listening = false;
    /**
     * Armed by each turn-on and cleared at the first place, so the server hears state 1 once per
     * turn-on.
     */
    private boolean witnessModeToTell = false;

    public static void startMe(Context context) {
        context.startService(new Intent(context, LocationTrackingService.class));
    }

    /**
     * Ends the tracking for the current incident; the service stops unless listening still needs it.
     */
    public static void killMe() {
        if (instance != null) {
            // Only this flag changes and updateRequests is not called. If listening keeps the
            // service alive, the requests stay and later places skip the incident branch.
            instance.trackingIncident = false;
            if (!instance.listening) {
                instance.stopSelf();
            }
        }
    }

    /**
     * Checks the GPS provider only, so a device with just network location enabled reports false.
     */
    public static boolean isGpsOn(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Asks the user to turn location on; yes opens the location settings, whose return comes back
     * under RequestEnum.ENABLE_LOCATION.
     */
    public static void buildAlertMessageNoGps(final Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.location_settings_open, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The request code is the enum constant's ordinal, so reordering
                        // RequestEnum changes the code that onActivityResult must match.
                        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                RequestEnum.ENABLE_LOCATION.ordinal());
                    }
                })
                .setNegativeButton(R.string.location_settings_not_now, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Registered before the resume check so the direct call below runs on a fully set-up
        // service; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // listening that was on before this start (an earlier run, a reboot) is resumed
        if (SelmenexRuleDependencyInjector.getInstance().getListeningStatus().isListeningIsOn()) {
            // Calls the handler directly instead of posting, so the resumed turn-on also tells the
            // server state 1 with the first place.
            onEvent(new LocationWitnessModeStartedEvent());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed; onCreate then restores
        // listening, but incident tracking starts false.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Removes every provider's updates so the manager holds no reference to this listener
        // after destruction.
        locationManager.removeUpdates(this);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A report tracks the incident without arming the listener alert.
     */
    public void onEvent(LocationReportStartedEvent event) {
        trackingIncident = true;
        updateRequests();
    }

    public void onEvent(LocationVideoStartedEvent event) {
        trackingIncident = true;
        incidentFromRecord = true;
        alertToSend = true;
        updateRequests();
    }

    /**
     * Clears all three incident flags; if listening is on, updateRequests still requests places
     * for it.
     */
    public void onEvent(LocationReportStopEvent event) {
        trackingIncident = false;
        incidentFromRecord = false;
        alertToSend = false;
        updateRequests();
    }

    public void onEvent(LocationWitnessModeStartedEvent event) {
        listening = true;
        witnessModeToTell = true;
        updateRequests();
    }

    public void onEvent(LocationWitnessModeEndedEvent event) {
        listening = false;
        witnessModeToTell = false;
        // The turn-off is sent before updateRequests, which then removes all updates when no
        // incident is tracked.
        TurnOffListenIntentService.start(this);
        updateRequests();
    }

    private void updateRequests() {
        // Each call starts from no requests, so repeated events never stack registrations; it
        // returns with none when neither incident nor listening needs places.
        locationManager.removeUpdates(this);
        if (!trackingIncident && !listening) {
            return;
        }
        try {
            Location best = null;
            // getProviders(true) lists enabled providers only; an empty list leaves no requests
            // and no immediate place.
            for (String provider : locationManager.getProviders(true)) {
                if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    continue;   // it repeats the other providers' places
                }
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
                Location last = locationManager.getLastKnownLocation(provider);
                // Keeps the newest last-known fix by time, for example one at 2000 ms over one at
                // 1000 ms, and feeds it at once so an event acts without waiting for a new update.
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
            if (best != null) {
                onLocationChanged(best);
            }
        } catch (SecurityException e) {
            // Without permission the failure is only logged; the service stays up and this call
            // delivers no place.
            Log.w(TAG, "no location permission", e);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (trackingIncident) {
            if (incidentFromRecord) {
                CurrentIncident.getInstance().setIncidentLocation(this, location, true);
            } else {
                CurrentIncident.getInstance().setCurrentLocationIfNeeded(this, location);
            }
            // alertToSend is cleared before the broadcast setting is checked, so a disabled
            // setting also uses up the alert and later places never send it.
            if (alertToSend) {
                alertToSend = false;
                if (CustomSettings.broadcastLocation(this)) {
                    alertListeners(location);
                }
            }
        }
        if (listening) {
            if (witnessModeToTell) {
                witnessModeToTell = false;
                WitnessModeToggle witnessModeToggle = new WitnessModeToggle();
                witnessModeToggle.setState(1);
                witnessModeToggle.setLatitude(location.getLatitude());
                witnessModeToggle.setLongitude(location.getLongitude());
                WitnessModeIntentService.send(this, witnessModeToggle);
            }
            // Every place while listening, the first one included, updates this device's listen
            // coordinates, keyed by its GCM registration id.
            UpdateCoordsForListenIntentService.start(this, location.getLatitude(), location.getLongitude(),
                    SelmenexRuleDependencyInjector.getInstance().getGoogleCloudMessagingManager().getRegistrationId());
        }
    }

    /**
     * Hands the incident's place to SendIncidentAlertToListeners in the listen table's coordinate form.
     */
    private void alertListeners(Location location) {
        Intent intent = new Intent(this, SendIncidentAlertToListeners.class);
        // Coordinates pass through convertCoordForSdb, extras are keyed by the listen field names,
        // and the timestamp is the current GMT time, not the fix's time.
        intent.putExtra("" + MobileJusticeListenField.LATITUDE, SimpleDB.convertCoordForSdb(location.getLatitude()));
        intent.putExtra("" + MobileJusticeListenField.LONGITUDE, SimpleDB.convertCoordForSdb(location.getLongitude()));
        intent.putExtra("" + MobileJusticeListenField.TIME_STAMP, TimeUtils.getGmtCurrentTimeStamp(false));
        startService(intent);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
