/*
 * A dashboard that adds only a factory that creates it with an empty argument Bundle. Everything
 * else is inherited unchanged from DashboardBase.
 */
package us.ixbebex.selmenex.rule.ui.dashboard;

import android.os.Bundle;

public class DashboardLatinoJustice extends DashboardBase {

    public static DashboardLatinoJustice newInstance() {
        DashboardLatinoJustice fragment = new DashboardLatinoJustice();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
}
