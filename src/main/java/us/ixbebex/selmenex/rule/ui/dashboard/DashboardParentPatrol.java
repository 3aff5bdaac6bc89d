/*
 * Runs a variant dashboard fragment that builds on the base layout, sets custom fonts on the app
 * title, shows the listen and map menu items, and colors each info menu item from a color
 * resource. The listening indicator keeps "on" or "off" in its ImageView tag.
 * triggerCaliforniaListen flips the shared ListeningStatus from that tag, turning on needs GPS,
 * and a result under the ENABLE_LOCATION ordinal retries the toggle. The map item opens an
 * incident map centered on coordinates read from string resources.
 */
package us.ixbebex.selmenex.rule.ui.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import us.ixbebex.selmenex.rule.R;
import us.ixbebex.selmenex.rule.common.SelmenexRuleDependencyInjector;
import us.ixbebex.selmenex.rule.enums.RequestEnum;
import us.ixbebex.selmenex.rule.location.LocationTrackingService;
import us.ixbebex.selmenex.rule.ui.incident_map.IncidentMapActivity;
import us.ixbebex.selmenex.rule.ui.incident_map.IncidentMapFragment;
import us.ixbebex.selmenex.shared.dependencies.ListeningStatus;
import us.ixbebex.util.ViewUtil;

public class DashboardParentPatrol extends DashboardBase {

    private ImageView witnessState;
    protected ListeningStatus listeningStatus = SelmenexRuleDependencyInjector.getInstance().getListeningStatus();

    public static DashboardParentPatrol newInstance() {
        DashboardParentPatrol fragment = new DashboardParentPatrol();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from the base class; fonts are applied only when it returns a view.
        View parent = super.onCreateView(inflater, container, savedInstanceState);
        if (parent != null) {
            View appName = parent.findViewById(R.id.app_name_main);
            View appNameSub = parent.findViewById(R.id.app_name_subcaption);
            ViewUtil.setFontForView(appName, "fonts/futura-lt-bt-light.ttf");
            ViewUtil.setFontForView(appNameSub, "fonts/futura-bold-bt.ttf");
        }
        witnessState = (ImageView) parent.findViewById(R.id.witness_state);
        parent.findViewById(R.id.menu_listen).setVisibility(View.VISIBLE);
        parent.findViewById(R.id.menu_map).setVisibility(View.VISIBLE);
        return parent;
    }

    @Override
    protected void setupMenuButtons() {
        setupMenuButton(R.id.menu_rights, getString(R.string.menu_rights), R.color.accent_ltblue, R.drawable.info_rights);
        setupMenuButton(R.id.menu_alerts, getString(R.string.menu_alerts), R.color.accent_orange, R.drawable.info_alerts);
        setupMenuButton(R.id.menu_help, getString(R.string.menu_help), R.color.accent_green, R.drawable.info_help);
        setupMenuButton(R.id.menu_settings, getString(R.string.menu_settings), R.color.accent_red, R.drawable.info_settings);
    }

    @Override
    public boolean clickHandler(View view) {
        boolean handled = true;
        if (view.getId() == R.id.menu_map) {
            // Coordinates are parsed from string resources, so a non-numeric string throws
            // NumberFormatException; the map opens at zoom 9 through IncidentMapActivity.
            double lat = Double.parseDouble(view.getResources().getString(R.string.app_latitude));
            double lon = Double.parseDouble(view.getResources().getString(R.string.app_longitude));
            float zoom = 9.0f;
            Bundle fragmentArgs = IncidentMapFragment.newArguments(R.layout.fragment_incident_map, lat, lon, zoom);
            Intent mapIntent = IncidentMapActivity.newIntent(fragmentArgs, getContext());
            getActivity().startActivity(mapIntent);
        } else {
            // The listen item toggles the indicator and is then still passed to the base handler,
            // as is every other id except the map.
            if (view.getId() == R.id.menu_listen) {
                witnessButtonClicked();
            }
            handled = super.clickHandler(view);
        }

        return handled;
    }


    /**
     * Looks the item up through the activity rather than the fragment view, so it needs the
     * fragment view to be attached; the color is a resource id resolved with ContextCompat and
     * applied to the label, the icon and the optional accent.
     */
    protected void setupMenuButton(int id, String caption, int color, int drawableId) {
        View layout = getActivity().findViewById(id);
        TextView menuLabel = (TextView) layout.findViewById(R.id.caption);
        ImageView menuIcon = (ImageView) layout.findViewById(R.id.icon);
        View menuAccent = layout.findViewById(R.id.accent);
        int rgbColor = ContextCompat.getColor(getContext(), color);
        menuLabel.setText(caption);
        menuLabel.setTextColor(rgbColor);

        // A drawableId of -1 skips the icon, leaving its image and tint untouched.
        if (drawableId != -1) {
            menuIcon.setImageResource(drawableId);
            setImageColor(menuIcon, rgbColor);
        }

        if (menuAccent != null) {
            menuAccent.setBackgroundColor(rgbColor);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Retries the toggle only if GPS is now on after a result under the ENABLE_LOCATION
        // ordinal.
        if (requestCode == RequestEnum.ENABLE_LOCATION.ordinal()  && LocationTrackingService.isGpsOn(getActivity())) {
            triggerCaliforniaListen();
        }
    }

    @Override
    protected void setupActionButtons() {
        setupWitness(listeningStatus.isListeningIsOn() ? "on": "off");
    }

    /**
     * Only turning on is gated: with GPS off, an alert is shown instead of a toggle, while turning
     * off always proceeds.
     */
    private void witnessButtonClicked() {
        boolean isGpsOn = true;


        // currently turned off, should turn on, first check if gps turned on
        if (!witnessState.getTag().toString().equals("on")) {
            isGpsOn = LocationTrackingService.isGpsOn(getActivity());
            if (!isGpsOn) {
                StringBuffer sb = new StringBuffer();
                sb.append("This feature requires access to your location. Please turn on location services.");
                LocationTrackingService.buildAlertMessageNoGps(getActivity(),sb.toString());
            }
        }

        if (isGpsOn) {
            triggerCaliforniaListen();
        }
    }

    private void triggerCaliforniaListen() {
        // The new state is the inverse of the tag, not of ListeningStatus; the indicator is then
        // redrawn from the updated flag.
        listeningStatus.setListeningIsOn(!witnessState.getTag().toString().equals("on"));
        setupWitness(listeningStatus.isListeningIsOn() ? "on": "off");
    }

    @Override
    protected void setupWitness(String tag) {
        // An empty tag keeps the image but is still stored, and later reads as off.
        if (tag.length() > 0) {
            witnessState.setImageResource(tag.equals("on") ? R.drawable.witness_dot_green : R.drawable.witness_dot_red);
        }
        witnessState.setTag(tag);
    }

}
