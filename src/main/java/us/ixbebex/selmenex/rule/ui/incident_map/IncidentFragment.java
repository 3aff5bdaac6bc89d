/*
 * Shows one incident in a dialog. newInstance turns the incident into JSON and stores it in the
 * arguments bundle. onViewCreated parses it back and writes the incident time and map note into
 * the description text view.
 */
package us.ixbebex.selmenex.rule.ui.incident_map;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import us.ixbebex.selmenex.rule.R;
import us.ixbebex.selmenex.rule.api.model.rest.RestIncident;
import us.ixbebex.selmenex.shared.util.GsonUtil;

public class IncidentFragment extends DialogFragment {

    private enum Arguments {
        incident
    }

    public static IncidentFragment newInstance(RestIncident incident) {
        Bundle args = new Bundle();
        // A JSON string fits in a Bundle without making RestIncident parcelable, and fragment
        // arguments are kept when the fragment is recreated.
        args.putString(Arguments.incident.name(), GsonUtil.getGson().toJson(incident));
        IncidentFragment fragment = new IncidentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_incident, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        String incidentJson = getArguments().getString(Arguments.incident.name());
        RestIncident incident = GsonUtil.getGson().fromJson(incidentJson, RestIncident.class);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        TextView tx = (TextView) view.findViewById(R.id.fragment_incident_description);
        // The time is rendered as, say, "2015-03-02 14:05:00", with the map note on the next line.
        tx.setText(sdf.format(incident.getIncidentTime()) +"\n"+incident.getMapNote());
    }
}
