/*
 * Lets code reach the JourneyFragment hosted by an activity without knowing the activity's class.
 */
package us.ixbebex.util.journey.activity;

import us.ixbebex.util.journey.fragment.JourneyFragment;

public interface _JourneyActivity {
    JourneyFragment getJourneyFragment();
}
