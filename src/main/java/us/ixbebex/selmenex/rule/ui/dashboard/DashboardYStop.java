/*
 * Shows a dashboard fragment that reveals a report-to-police entry on the shared dashboard layout
 * and applies a bundled font to the action and menu button groups. It relabels four menu buttons.
 * A click on the report entry starts the journey activity and is then still passed to the base
 * handler.
 */
package us.ixbebex.selmenex.rule.ui.dashboard;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import us.ixbebex.selmenex.rule.Bystander;
import us.ixbebex.selmenex.rule.R;
import us.ixbebex.selmenex.rule.enums.RequestEnum;
import us.ixbebex.util.ViewUtil;

public class DashboardYStop extends DashboardBase 
{
    public static DashboardYStop newInstance()
    {
        DashboardYStop fragment = new DashboardYStop();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.dashboard, container, false);

        ViewGroup vg = (ViewGroup)view.findViewById(R.id.action_buttons);
        ViewGroup mb = (ViewGroup)view.findViewById(R.id.menu_buttons);
        view.findViewById(R.id.menu_report_to_police).setVisibility(View.VISIBLE);
        
        // The font is loaded from assets each time the view is created, then ViewUtil applies it
        // to both groups.
        Typeface tf = Typeface.createFromAsset(container.getContext().getAssets(), "fonts/sans_thirteen_black.ttf");
        
        ViewUtil.setFontForView(vg, tf);
        ViewUtil.setFontForView(mb, tf);
        
        return view;
    }

    @Override
    protected void setupMenuButtons()
    {
        // Overrides the base hook, so only these four buttons get labels here.
        setupMenuButton(R.id.menu_rights, "RIGHTS", "", -1);
        setupMenuButton(R.id.menu_alerts, "NEWS", "", -1);
        setupMenuButton(R.id.menu_help, "HELP", "", -1);
        setupMenuButton(R.id.menu_settings, "SETUP", "", -1);
    }
    
    /**
     * The empty body means no action buttons are set up for this dashboard.
     */
    protected void setupActionButtons()
    {
        // NOOP
    }

    public boolean clickHandler(View v)
    {
        if(v.getId() == R.id.menu_report_to_police)
        {
            // Starts the journey with argument 1 from the activity, so the survey result returns
            // to the activity; the click then falls through to the base handler, whose result is
            // returned.
            Intent journeyIntent = Bystander.newJourneyIntent(1, getContext());
            getActivity().startActivityForResult(journeyIntent, RequestEnum.RETURNED_FROM_SURVEY.ordinal());
        }
        
        return super.clickHandler(v);
    }
}
