/*
 * Base dashboard fragment that inflates the dashboard layout and fills in the four shared menu
 * tiles with a caption, tag and icon. It routes dashboard clicks to the organisation web page,
 * video recording, the video test, the report journey or the shared MenuGlobal handler.
 * onActivityCreated fixes the order of setup: it takes MenuGlobal from the host activity, runs the
 * overridable setupMenuButtons and setupActionButtons hooks, then disables recording if the device
 * lacks a low-quality camcorder profile. Subclasses customise the dashboard through those hooks,
 * setupWitness and clickHandler; brandingDelegate is read here but never assigned.
 */
package us.ixbebex.selmenex.rule.ui.dashboard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import us.ixbebex.selmenex.rule.Bystander;
import us.ixbebex.selmenex.rule.R;
import us.ixbebex.selmenex.rule.common.MenuGlobal;
import us.ixbebex.selmenex.rule.enums.RequestEnum;
import us.ixbebex.selmenex.rule.ui.video.VideoAbstract;
import us.ixbebex.selmenex.shared.ui.BrandingDelegate;

public class DashboardBase extends Fragment
{
    /**
     * Created with the fragment on the thread that constructs it, and available to subclasses for
     * posting delayed UI work.
     */
    protected Handler mHandler = new Handler();
    /**
     * Assigned only when the host activity is a Bystander; clickHandler's fallback branch calls
     * it.
     */
    protected MenuGlobal menuGlobal;
    protected BrandingDelegate brandingDelegate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup parent = (ViewGroup) inflater.inflate(R.layout.dashboard, container, false);

        return parent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() instanceof Bystander)
        {
            Bystander bystander = (Bystander) getActivity();
            menuGlobal = bystander.getMenuGlobal();
        }

        // The hooks run after super.onActivityCreated, so the activity exists when setupMenuButton
        // looks up tiles in its view hierarchy.
        setupMenuButtons();
        setupActionButtons();

        CamcorderProfile cpLow = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
        final View record = getView().findViewById(R.id.menu_record);
        final View test = getView().findViewById(R.id.menu_test);

        // A null low-quality profile is taken to mean recording is unsupported. Both the record
        // and test tiles are disabled, and a dialog explains why.
        if (cpLow == null)
        {
            record.setEnabled(false);
            test.setEnabled(false);

            new AlertDialog.Builder(getActivity())
                .setTitle("Record Unavailable")
                .setMessage("This device does not support the record feature.")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                })
            .show();
        }
    }

    /**
     * Returns null when no branding delegate is set; otherwise it returns whatever the delegate
     * builds.
     */
    public ViewGroup setupMainButton(int id, String caption, int buttonResId, String viewTag)
    {
        ViewGroup v = null;

        if (brandingDelegate != null)
        {
            v = brandingDelegate.setupMainButton(id, caption, buttonResId, viewTag);
        }

        return v;
    }

    protected void setupMenuButtons()
    {
        // Each tile gets an empty string as its view tag and an icon from the base drawable set;
        // DashboardBirddoggr overrides this to use the _v1 icons.
        setupMenuButton(R.id.menu_rights, getString(R.string.menu_rights), "", R.drawable.info_rights);
        setupMenuButton(R.id.menu_alerts, getString(R.string.menu_alerts), "", R.drawable.info_alerts);
        setupMenuButton(R.id.menu_help, getString(R.string.menu_help), "", R.drawable.info_help);
        setupMenuButton(R.id.menu_settings, getString(R.string.menu_settings), "", R.drawable.info_settings);
    }

    protected void setupActionButtons()
    {
        // NOOP
    }

    /**
     * -1 is the "no icon" sentinel, which leaves the layout's own icon untouched.
     */
    protected void setupMenuButton(int viewId, String caption, String action)
    {
        setupMenuButton(viewId, caption, action, -1);
    }

    protected void setupMenuButton(int viewId, String caption, String action, int imageResourceId)
    {
        // Searches the activity rather than this fragment's view, and silently skips ids the
        // current layout lacks. A tile that is found must contain a caption child.
        View v = getActivity().findViewById(viewId);
        if (v != null)
        {
            TextView t = (TextView) v.findViewById(R.id.caption);
            t.setText(caption);
            v.setTag(action);

            if (imageResourceId != -1)
            {
                ImageView iv = (ImageView) v.findViewById(R.id.icon);
                iv.setImageResource(imageResourceId);
            }
        }
    }

    /**
     * Empty hook for subclasses that show a witness indicator.
     */
    protected void setupWitness(String status) {}

    /**
     * Handle click actions on dashboard views
     */
    public boolean clickHandler(View view)
    {
        // Every branch returns true except the fallback, whose result comes from
        // MenuGlobal.menuAction.
        boolean result = true;

        if (view.getId() == R.id.logo || view.getId() == R.id.main_logo)
        {
            String url = getString(R.string.org_url);
            // An empty org_url string turns the logo into a no-op.
            if (url.length() > 0)
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.org_url))));
            }
        }
        else if (view.getId() == R.id.menu_record || view.getId() == R.id.menu_test)
        {
            // Record and test share the permission step. Inside the runnable, the same view id
            // decides whether to start recording for a result or to start the test without one.
            VideoAbstract.doWithRecordingPermissions(getActivity(), new Runnable()
            {
                public void run()
                {
                    if (view.getId() == R.id.menu_record)
                    {
                        Intent videoIntent = VideoAbstract.newIntent(getActivity(), true, true);
                        // The enum ordinal is used as the request code, so reordering RequestEnum
                        // changes the codes that onActivityResult handlers compare against.
                        getActivity().startActivityForResult(videoIntent, RequestEnum.RETURNED_FROM_VIDEO.ordinal());
                    }
                    else
                    {
                        getContext().startActivity(VideoAbstract.newTestIntent(getContext()));
                    }
                }
            });
        }
        else if (view.getId() == R.id.menu_report)
        {
            // The journey intent is built with 0, and its result comes back under the
            // RETURNED_FROM_SURVEY ordinal.
            Intent intent = Bystander.newJourneyIntent(0, getContext());
            getActivity().startActivityForResult(intent, RequestEnum.RETURNED_FROM_SURVEY.ordinal());
        }
        else
        {
            result = menuGlobal.menuAction(view.getId(), getActivity());
        }

        return result;
    }

    /*
     * Convenience method for setting image color using color int
     */
    protected void setImageColor(ImageView imageView, int rgb)
    {
        // setColorFilter with a plain colour int uses SRC_ATOP mode, tinting every opaque pixel of
        // the image.
        imageView.setColorFilter(rgb);
    }
}
