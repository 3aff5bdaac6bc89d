/*
 * A dashboard that shows two colour-coded toggles in the common dashboard layout: witness
 * (listening) and location broadcast. The broadcast state is read from the default
 * SharedPreferences in onCreateView and written back on every toggle. The listening state lives in
 * the shared ListeningStatus. Switching listening on needs GPS; without it an alert is shown and
 * nothing changes. Report, broadcast and listen clicks are handled here before the base handler
 * sees anything.
 */
package us.ixbebex.selmenex.rule.ui.dashboard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import us.ixbebex.selmenex.rule.Bystander;
import us.ixbebex.selmenex.rule.R;
import us.ixbebex.selmenex.rule.common.SelmenexRuleDependencyInjector;
import us.ixbebex.selmenex.rule.enums.RequestEnum;
import us.ixbebex.selmenex.rule.location.LocationTrackingService;
import us.ixbebex.selmenex.shared.dependencies.ListeningStatus;
import us.ixbebex.selmenex.shared.preferences.PreferenceKeys;
import us.ixbebex.util.ViewUtil;

public class DashboardKbfl extends DashboardBase {
    protected ListeningStatus listeningStatus;

    protected View witnessToggleButton;
    protected View broadcastToggleButton;
    protected int toggleOnColor;
    protected int toggleOffColor;

    {
        listeningStatus = SelmenexRuleDependencyInjector.getInstance().getListeningStatus();
    }

    public static DashboardKbfl newInstance() {
        DashboardKbfl fragment = new DashboardKbfl();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public DashboardKbfl() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.dashboard, container, false);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(container.getContext());

        // The key is the string form of BROADCAST_LOCATION, the same expression broadcastClicked
        // writes with, so reads and writes match. It reads false when the key is absent.
        isBroadcastLocationOn = preferences.getBoolean(""+PreferenceKeys.BROADCAST_LOCATION, false);

        toggleOnColor = Color.parseColor("#f94826");
        toggleOffColor = Color.parseColor("#3e3eda");

        witnessToggleButton = parent.findViewById(R.id.menu_listen);
        // Each toggle is made visible and coloured from its current state: the on colour when
        // active, the off colour otherwise.
        witnessToggleButton.setVisibility(View.VISIBLE);
        witnessToggleButton.setBackgroundColor(listeningStatus.isListeningIsOn() ? toggleOnColor : toggleOffColor);

        broadcastToggleButton = parent.findViewById(R.id.menu_broadcast);
        broadcastToggleButton.setVisibility(View.VISIBLE);

        broadcastToggleButton.setBackgroundColor(isBroadcastLocationOn ? toggleOnColor : toggleOffColor);

        // Applies the font to the whole inflated view tree.
        ViewUtil.setFontForView(parent, "fonts/datz5.ttf");

        return parent;
    }


    /**
     * Starts false. onCreateView then replaces it with the stored preference.
     */
    boolean isBroadcastLocationOn = false;
    private void broadcastClicked() {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        isBroadcastLocationOn = !isBroadcastLocationOn;

        // commit writes synchronously before the colour changes. Its boolean result is not used,
        // so a failed write still flips the button.
        preferences.edit().putBoolean(""+ PreferenceKeys.BROADCAST_LOCATION, isBroadcastLocationOn).commit();

        broadcastToggleButton.setBackgroundColor(isBroadcastLocationOn ? toggleOnColor : toggleOffColor);
    }

    protected void witnessClicked() {
        // GPS is checked only when turning listening on. Turning it off is always allowed.
        if (!listeningStatus.isListeningIsOn()) {
            boolean gpsOn = LocationTrackingService.isGpsOn(getActivity());

            if(!gpsOn) {
                StringBuffer sb = new StringBuffer();
                sb.append(getString(R.string.dashboard_alert_requires_location_services));

                LocationTrackingService.buildAlertMessageNoGps(getActivity(), sb.toString());

                // Returns without changing ListeningStatus or the button colour.
                return;
            }
        }

        listeningStatus.setListeningIsOn(!listeningStatus.isListeningIsOn());

        witnessToggleButton.setBackgroundColor(listeningStatus.isListeningIsOn() ? toggleOnColor : toggleOffColor);

    }

    @Override
    public boolean clickHandler(View view) {


        // Unlike the other dashboards, these three ids are checked before super.clickHandler, so
        // the base never receives them. Other clicks return whatever the base returns.
        if (view.getId() == R.id.menu_report) {
            Intent intent = Bystander.newJourneyIntent(0, getContext());
            getActivity().startActivityForResult(intent, RequestEnum.RETURNED_FROM_SURVEY.ordinal());
        } else if (view.getId() == R.id.menu_broadcast) {
            broadcastClicked();
        } else if (view.getId() == R.id.menu_listen) {
            witnessClicked();
        } else {
            return super.clickHandler(view);
        }

        return true;
    }

}
