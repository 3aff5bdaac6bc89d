/*
 * Hosts SessionsFragment with fixed arguments from newArguments(true) and a null tag, whatever
 * intent started it.
 */
package us.ixbebex.util.journey.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import us.ixbebex.util.activity.FragmentContainerActivity;
import us.ixbebex.util.journey.fragment.SessionsFragment;

public class SessionsActivity extends FragmentContainerActivity {

    public static Intent newIntent(Context context) {
        return newIntent(SessionsFragment.class, null, SessionsFragment.newArguments(true), context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Has to come before super.onCreate, which reads these extras.
        setIntent(newIntent(this));
        super.onCreate(savedInstanceState);
    }
}
