/*
 * A dashboard fragment that inflates the bystander layout, adds branding and an organisation
 * banner once its activity exists, and sets up menu and action buttons. One of these is a listen
 * toggle whose state lives in the shared ListeningStatus. Clicks go to the base handler first.
 * Unhandled clicks either flip listening or are passed to menuGlobal with the view's id.
 */
package us.ixbebex.selmenex.rule.ui.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import us.ixbebex.selmenex.rule.R;
import us.ixbebex.selmenex.rule.common.SelmenexRuleDependencyInjector;
import us.ixbebex.selmenex.shared.dependencies.ListeningStatus;
import us.ixbebex.selmenex.shared.ui.BrandingDelegateDefault;

public class DashboardDefault extends DashboardBase {

    /**
     * Filled by the instance initializer below from the injector singleton, so it is set before
     * any lifecycle callback runs.
     */
    protected ListeningStatus listeningStatus;

    {
        listeningStatus = SelmenexRuleDependencyInjector.getInstance().getListeningStatus();
    }

    public static DashboardDefault newInstance() {
        DashboardDefault fragment = new DashboardDefault();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public DashboardDefault() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bystander, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The delegate is created before super.onActivityCreated, so it already exists while the
        // base method runs. The logo and banner load afterwards, when getView already returns the
        // layout inflated in onCreateView.
        brandingDelegate = new BrandingDelegateDefault(this.getActivity());
        super.onActivityCreated(savedInstanceState);
        brandingDelegate.loadAppLogo();
        loadOrgBanner();
    }

    @Override
    public boolean clickHandler(View view) {

        // Returns true in every case, whether the base handled the click, the listen toggle did,
        // or menuGlobal did.
        if(!super.clickHandler(view)) {
            if (view.getId() == R.id.menu_listen) {
                listenButtonClicked(view);
            } else {
                menuGlobal.menuAction(view.getId(), getActivity());
            }
        }

        return true;
    }

    protected void listenButtonClicked(View view) {
        // The tag holds the state written by setupListenButton: "on" means listening is on now, so
        // it is switched off. Any other tag, such as "off", switches it on.
        listeningStatus.setListeningIsOn(!view.getTag().toString().equals("on"));

        // Rebuilds the button so its tag and look match the new state, which the next click then
        // reads.
        setupListenButton();
    }

    protected void loadOrgBanner() {
        FrameLayout logoContainer = (FrameLayout)(getView().findViewById(R.id.logo_container));

        // Inflated with a null parent and then added to the container, so it is attached as a
        // child of logo_container.
        logoContainer.addView(getActivity().getLayoutInflater().inflate(R.layout.logo_view, null));
    }

    /**
     * The "on"/"off" tag written here is the only state listenButtonClicked reads, so the two
     * methods must use the same strings.
     */
    protected void setupListenButton() {
        setupMainButton(
                R.id.menu_listen,
                getString(R.string.dashboard_witness_caption),
                R.drawable.icon_witness,
                listeningStatus.isListeningIsOn() ? "on" : "off"
        );
    }

    @Override
    protected void setupMenuButtons() {
        setupMenuButton(
                R.id.menu_video,
                getString(R.string.menu_video),
                "");
        setupMenuButton(
                R.id.menu_rights,
                getString(R.string.menu_rights),
                "");
        setupMenuButton(
                R.id.menu_settings,
                getString(R.string.menu_settings),
                "off");
        setupMenuButton(
                R.id.menu_help,
                getString(R.string.menu_help),
                "off");
    }

    @Override
    protected void setupActionButtons() {
        setupMainButton(
                R.id.menu_record,
                getString(R.string.dashboard_record_caption),
                R.drawable.icon_record,
                ""); // on-off state never changes on this button
        setupMainButton(
                R.id.menu_report,
                getString(R.string.dashboard_report_caption),
                R.drawable.icon_report,
                "");


        // Set up last, from the current ListeningStatus, so the toggle shows the state that is
        // stored.
        setupListenButton();
    }
}
