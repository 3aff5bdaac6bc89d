/*
 * Branded dashboard fragment that adds a first-run welcome bubble, a share prompt shown after
 * returning from the video test, a witness listening toggle and a scaled background image. The
 * witness indicator's view tag, "on" or "off", is the value each toggle flips, and ListeningStatus
 * from the dependency injector mirrors it. The background is scaled and cropped once on an
 * AsyncTask after the view is measured. It is cached as a PNG in the app files directory and
 * loaded from that cache on later resumes. clickHandler replaces the base routing, sending listen
 * taps either to BirddoggrEvents or to the GPS-gated witness toggle, depending on the configured
 * DashboardType.
 */
package us.ixbebex.selmenex.rule.ui.dashboard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import us.ixbebex.selmenex.rule.Bystander;
import us.ixbebex.selmenex.rule.R;
import us.ixbebex.selmenex.rule.common.SelmenexRuleDependencyInjector;
import us.ixbebex.selmenex.rule.enums.RequestEnum;
import us.ixbebex.selmenex.rule.location.LocationTrackingService;
import us.ixbebex.selmenex.rule.ui.video.VideoAbstract;
import us.ixbebex.selmenex.rule.webview.BirddoggrEvents;
import us.ixbebex.selmenex.shared.dependencies.ListeningStatus;
import us.ixbebex.selmenex.shared.enums.DashboardType;
import us.ixbebex.selmenex.shared.util.AppUtils;
import us.ixbebex.selmenex.shared.util.PackageUtil;
import us.ixbebex.util.ViewUtil;

public class DashboardBirddoggr extends DashboardBase
{
    protected View welcomeTriangle;
    protected View welcomeMessage;

    protected ListeningStatus listeningStatus;

    /**
     * Preference key; once it is stored as true, the welcome bubble never shows again for this
     * app's preferences.
     */
    private static final String FIRST_TIME_WELCOME_SCREEN_SHOWN = "FIRST_TIME_WELCOME_SCREEN_SHOWN";

    private View welcomeCloseButton;
    private View shareCloseButton;
    private View shareButton;

    private ImageView witnessState;
    private ImageView ladyLiberty;

    /**
     * Set on every non-listen tap, true only for the test tile. The next onResume consumes it,
     * which is how the share prompt appears on returning from the test screen.
     */
    private boolean showShareMessageOnTestReturn = false;

    private View shareMessage;

    /**
     * Holds the running scale task so that a restart or onPause can cancel it.
     */
    private SetupLadyLibertyTask setupLadyLibertyTask;

    public DashboardBirddoggr()
    {
        // Resolved in the constructor, so it exists before any lifecycle callback, including
        // setupActionButtons.
        listeningStatus = SelmenexRuleDependencyInjector.getInstance().getListeningStatus();
    }

    public static DashboardBirddoggr newInstance()
    {
        DashboardBirddoggr fragment = new DashboardBirddoggr();

        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        int LAYOUT_ID = R.layout.dashboard_birddoggr;
        View view = inflater.inflate(LAYOUT_ID, container, false);

        welcomeTriangle = view.findViewById(R.id.welcome_triangle);
        welcomeMessage = view.findViewById(R.id.welcome_message);
        welcomeCloseButton = view.findViewById(R.id.welcome_close);
        welcomeCloseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideWelcomeMessage();
            }
        });

        shareMessage = view.findViewById(R.id.share_message);
        shareCloseButton = view.findViewById(R.id.share_close);
        shareButton = view.findViewById(R.id.share_button);
        shareCloseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideShareMessage();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PackageUtil.showShareDialog(v.getContext());
                hideShareMessage();
            }
        });

        witnessState = (ImageView) view.findViewById(R.id.witness_state);
        view.findViewById(R.id.menu_listen).setVisibility(View.VISIBLE);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(container.getContext());
        // The flag is committed straight after showing the bubble, so it appears on the first view
        // creation only, even if the user never closes it.
        if (!prefs.getBoolean(FIRST_TIME_WELCOME_SCREEN_SHOWN, false))
        {
            showWelcomeMessage();
            prefs.edit().putBoolean(FIRST_TIME_WELCOME_SCREEN_SHOWN, true).commit();
        }

        ladyLiberty = (ImageView) view.findViewById(R.id.liberty_art);

        String url = getString(R.string.org_url);
        // The listener is attached only when org_url is non-empty, so the app-id suffix branches
        // below can run only in that case.
        if (url.length() > 0 && ladyLiberty != null)
        {
            ladyLiberty.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String appId = AppUtils.getAppId(v.getContext());
                    String url = getString(R.string.org_url);

                    // Two app-id suffixes open fixed sites. Any other id falls back to org_url,
                    // which is read again at click time.
                    if (appId.endsWith("-nocal"))
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.chapter-one.example")));
                    }
                    else if (appId.endsWith("-sandi"))
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.chapter-two.example")));
                    }
                    else if (url.length() > 0)
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                }
            });
        }

        ViewUtil.setFontForView(view, "fonts/oswald_medium.ttf");

        return view;
    }

    private void hideShareMessage()
    {
        shareMessage.setVisibility(View.GONE);
    }

    private void showShareMessage()
    {
        shareMessage.setVisibility(View.VISIBLE);
    }

    private void hideWelcomeMessage()
    {
        welcomeTriangle.setVisibility(View.GONE);
        welcomeMessage.setVisibility(View.GONE);
    }

    private void showWelcomeMessage()
    {
        welcomeTriangle.setVisibility(View.VISIBLE);
        welcomeMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Clearing the flag makes the prompt show once per return from the test screen.
        // PackageUtil.setup runs before the prompt is shown.
        if (showShareMessageOnTestReturn) {
            PackageUtil.setup(getActivity());
            showShareMessage();

            showShareMessageOnTestReturn = false;
        }

        // The scaled background is skipped for the birddoggr and parent_patrol app ids. For every
        // other id, scaleLadyLiberty needs the liberty_art view to be present in the layout.
        if (!AppUtils.getAppId(getActivity()).equals("birddoggr") && !AppUtils.getAppId(getActivity()).equals("parent_patrol"))
        {
            scaleLadyLiberty();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // If location was just enabled, the witness toggle is flipped just as a tap with GPS on
        // would flip it.
        if (requestCode == RequestEnum.ENABLE_LOCATION.ordinal() && LocationTrackingService.isGpsOn(getActivity()))
        {
            triggerCaliforniaListen();
        }
    }

    @Override
    protected void setupMenuButtons()
    {
        setupMenuButton(R.id.menu_rights, getString(R.string.menu_rights), "", R.drawable.info_rights_v1);
        setupMenuButton(R.id.menu_alerts, getString(R.string.menu_alerts), "", R.drawable.info_alerts_v1);
        setupMenuButton(R.id.menu_help, getString(R.string.menu_help), "", R.drawable.info_help_v1);
        setupMenuButton(R.id.menu_settings, getString(R.string.menu_settings), "", R.drawable.info_settings_v1);
    }

    @Override
    protected void setupActionButtons()
    {
        // Initialises the indicator and its tag from the stored listening state, so later flips
        // start from the right value.
        setupWitness(listeningStatus.isListeningIsOn() ? "on" : "off");
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Once cancelled, the AsyncTask calls onCancelled instead of onPostExecute, so a task
        // cancelled here neither applies an image nor posts a retry.
        stopSetupLadyLibertyTask();
    }

    private void stopSetupLadyLibertyTask()
    {
        if (setupLadyLibertyTask != null)
        {
            setupLadyLibertyTask.cancel(true);
        }
    }

    private void startLadyLibertyTask()
    {
        // Cancelling any previous task first keeps at most one tracked scale task.
        stopSetupLadyLibertyTask();
        setupLadyLibertyTask = new SetupLadyLibertyTask();
        setupLadyLibertyTask.execute();
    }

    private void scaleLadyLiberty()
    {
        // With a cached PNG, the image is set at once. Otherwise scaling waits for the first
        // pre-draw, when the view's measured width and height are known.
        if (!loadLibertyPicIfExists(ladyLiberty))
        {
            ViewTreeObserver vto = ladyLiberty.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
            {
                public boolean onPreDraw()
                {
                    // The listener removes itself, so each scaleLadyLiberty call starts at most
                    // one task; returning true lets the frame draw.
                    ladyLiberty.getViewTreeObserver().removeOnPreDrawListener(this);
                    startLadyLibertyTask();

                    return true;
                }
            });
        }
    }

    private boolean loadLibertyPicIfExists(ImageView ladyLiberty)
    {
        if (getActivity() != null)
        {
            // This is the same file saveImage writes. Nothing here deletes it, so later layouts
            // keep reusing the first cropped image.
            String path = getActivity().getApplication().getFilesDir() + "/LIBERTY_SCALED.PNG";

            File imgFile = new File(path);
            if(imgFile.exists())
            {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
                ladyLiberty.setImageBitmap(bitmap);
                ladyLiberty.setBackgroundColor(getResources().getColor(R.color.text_white));

                return true;
            }
        }

        return false;
    }

    private void witnessButtonClicked()
    {
        // GPS is checked only when turning listening on; turning it off always goes through.
        if (! witnessState.getTag().toString().equals("on"))
        {
            boolean isGpsOn = LocationTrackingService.isGpsOn(getActivity());
            if (!isGpsOn)
            {
                StringBuffer msg = new StringBuffer();
                msg.append("This feature requires access to your location. Please turn on location services.");
                // Shows the alert and returns without flipping the toggle.
                LocationTrackingService.buildAlertMessageNoGps(getActivity(), msg.toString());

                return;
            }
        }

        triggerCaliforniaListen();
    }

    protected void setupWitness(String state)
    {
        // An empty state leaves the image unchanged but still sets the tag, which is what later
        // flips read.
        if (state.length() > 0)
        {
            // DashboardType.valueOf throws IllegalArgumentException if app_dashboard names no
            // constant. The birddoggr type uses the on/off dots; other types use green/red.
            if (DashboardType.valueOf(getString(R.string.app_dashboard)) == DashboardType.birddoggr)
            {
                witnessState.setImageResource(state.equals("on") ? R.drawable.witness_dot_on : R.drawable.witness_dot_off);
            }
            else
            {
                witnessState.setImageResource(state.equals("on") ? R.drawable.witness_dot_green : R.drawable.witness_dot_red);
            }
        }

        witnessState.setTag(state);
    }

    private void triggerCaliforniaListen()
    {
        // The flip is based on the indicator tag, and the indicator is then redrawn from the new
        // ListeningStatus. Example: tag "off" sets listening to true, which sets the tag to "on".
        listeningStatus.setListeningIsOn(! witnessState.getTag().toString().equals("on"));

        setupWitness(listeningStatus.isListeningIsOn() ? "on" : "off");
    }

    public boolean clickHandler(View view)
    {
        // Any dashboard tap dismisses the welcome bubble.
        hideWelcomeMessage();

        if (view.getId() == R.id.menu_listen)
        {
            if (DashboardType.valueOf(getString(R.string.app_dashboard)) == DashboardType.birddoggr)
            {
                BirddoggrEvents.startMeUp(getActivity());
            }
            else
            {
                witnessButtonClicked();
            }
        }
        else
        {
            showShareMessageOnTestReturn = view.getId() == R.id.menu_test;

            if (view.getId() == R.id.menu_report)
            {
                Intent intent = Bystander.newJourneyIntent(0, getContext());
                getActivity().startActivityForResult(intent, RequestEnum.RETURNED_FROM_SURVEY.ordinal());
            }
            else if (view.getId() == R.id.menu_record)
            {
                // Unlike the base class, only recording goes through the permission wrapper here;
                // the test tile falls through to MenuGlobal.
                VideoAbstract.doWithRecordingPermissions(getActivity(), new Runnable()
                {
                    public void run()
                    {
                        Intent videoIntent = VideoAbstract.newIntent(getActivity(), true, true);
                        getActivity().startActivityForResult(videoIntent, RequestEnum.RETURNED_FROM_VIDEO.ordinal());
                    }
                });
            }
            else
            {
                menuGlobal.menuAction(view.getId(), getActivity());
            }
        }

        // Always reports the click as handled, whatever menuAction returns.
        return true;
    }

    /**
     * Three-step scaling. onPreExecute reads the measured size on the main thread, doInBackground
     * scales and crops the drawable resource off that thread, and onPostExecute applies the result
     * or retries.
     */
    private class SetupLadyLibertyTask extends AsyncTask<Void, Void, Drawable>
    {
        int finalHeight;
        int finalWidth;

        public SetupLadyLibertyTask()
        {
        }

        @Override
        protected void onPreExecute()
        {
            // A cache written since the task was scheduled is used directly and the task is
            // cancelled. Otherwise the measured size is captured here, before the background step
            // runs.
            if (loadLibertyPicIfExists(ladyLiberty))
            {
                cancel(true);
            }
            else
            {
                finalHeight = ladyLiberty.getMeasuredHeight();
                finalWidth = ladyLiberty.getMeasuredWidth();
            }
        }

        @Override
        protected Drawable doInBackground(Void... params)
        {
            Drawable d = null;

            try
            {
                Bitmap original = BitmapFactory.decodeResource(getResources(), R.drawable.dashboard_background);
                // Scales to the view width, keeping the aspect ratio: a 1000x1500 resource in a
                // 500-wide view gives 1500*500/1000 = 750. A measured width of 0 makes the bitmap
                // calls throw; the catch below absorbs that and d stays null.
                int scaledHeight = (original.getHeight() * finalWidth / original.getWidth());
                Bitmap b = Bitmap.createScaledBitmap(original, finalWidth, scaledHeight, false);

                // A positive difference trims that many rows from the top and keeps the bottom;
                // for example, 750 scaled rows in a 600-tall view start the crop at y 150. A
                // negative difference means the image is shorter than the view.
                int leftToCrop = scaledHeight - finalHeight;
                if (leftToCrop >= 0)
                {
                    Bitmap croppedBitmap = Bitmap.createBitmap(b, 0, leftToCrop, finalWidth, finalHeight);
                    d = new BitmapDrawable(getResources(), croppedBitmap);
                    saveImage(croppedBitmap);
                }
                else
                {
                    Bitmap croppedBitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(croppedBitmap);
                    // Shifts the shorter image down by the shortfall so it sits flush with the
                    // bottom, leaving the top transparent. For example, a 500-row image in a
                    // 600-tall view is drawn at y 100.
                    canvas.drawBitmap(b, 0, leftToCrop * -1, null);
                    d = new BitmapDrawable(getResources(), croppedBitmap);
                    saveImage(croppedBitmap);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return d;
        }

        private String saveImage(Bitmap bitmapImage) {

            // Writes on the background thread. A write failure is only logged, so the next resume
            // finds no cache and scales again.
            File directory = getActivity().getApplication().getFilesDir();
            File mypath = new File(directory, "LIBERTY_SCALED.PNG");

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(mypath);
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return directory.getAbsolutePath();
        }

        @Override
        protected void onPostExecute(Drawable result)
        {
            // A null drawable means scaling threw, for example because the size was not yet
            // measured. The task then restarts after 1000 ms through the base class handler.
            if (result == null)
            {
                mHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        startLadyLibertyTask();
                    }
                }, 1000);
            }
            else
            {
                // The white background matches the cached-file path in loadLibertyPicIfExists.
                ladyLiberty.setImageDrawable(result);
                ladyLiberty.setBackgroundColor(getResources().getColor(R.color.text_white));
            }
        }
    }
}
