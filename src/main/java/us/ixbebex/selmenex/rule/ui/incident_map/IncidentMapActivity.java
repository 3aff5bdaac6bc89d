/*
 * Hosts IncidentMapFragment in the shared fragment-container activity. newIntent hands the
 * inherited newIntent the fragment class, its name and the caller's bundle.
 */
package us.ixbebex.selmenex.rule.ui.incident_map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import us.ixbebex.util.activity.FragmentContainerActivity;

public class IncidentMapActivity extends FragmentContainerActivity {

    public static Intent newIntent(Bundle args, Context ctx) {
        return newIntent(IncidentMapActivity.class, IncidentMapFragment.class, IncidentMapFragment.class.getName(), args, ctx);
    }

}
