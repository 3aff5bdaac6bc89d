/*
 * Runs a dashboard fragment that shows a one-time welcome panel, a share prompt after returning
 * from the test menu item, a listening on/off indicator, and a background image fitted to its
 * view. The image is scaled in an AsyncTask once the view is measured, saved as a PNG in the app
 * files directory, and loaded from that file on later resumes instead of being scaled again. The
 * listening indicator keeps its state in the ImageView tag ("on" or "off") and copies it into the
 * shared ListeningStatus. Turning it on first needs GPS, and a result under the ENABLE_LOCATION
 * ordinal retries the toggle. Clicks reach clickHandler, which hides the welcome panel and routes
 * each menu id.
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
import us.ixbebex.selmenex.shared.dependencies.ListeningStatus;
import us.ixbebex.selmenex.shared.util.AppUtils;
import us.ixbebex.selmenex.shared.util.PackageUtil;

public class DashboardMobileJustice extends DashboardBase {
    /**
     * Preference key; once it is stored as true, onCreateView no longer shows the welcome panel.
     */
    private static final String FIRST_TIME_WELCOME_SCREEN_SHOWN = "FIRST_TIME_WELCOME_SCREEN_SHOWN";

    private ImageView witnessState;
    private View welcomeTriangle;
    private View welcomeCloseButton;
    private View shareCloseButton;
    private View shareButton;
    protected View welcomeMessage;
    private View shareMessage;
    private ImageView ladyLiberty;

    /**
     * Shared listening flag from the injector; setupActionButtons reads it to draw the indicator,
     * and triggerCaliforniaListen writes it.
     */
    protected ListeningStatus listeningStatus = SelmenexRuleDependencyInjector.getInstance().getListeningStatus();
    /**
     * clickHandler sets this when the test item is clicked and clears it on any other non-listen
     * menu click; onResume uses it once to show the share panel.
     */
    private boolean showShareMessageOnTestReturn = false;


    /**
     * Factory method for this fragment.
     *
     * @return A new instance of fragment DashboardMobileJustice.
     */
    public static DashboardMobileJustice newInstance() {
        DashboardMobileJustice fragment = new DashboardMobileJustice();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dashboard, container, false);
        welcomeTriangle = view.findViewById(R.id.welcome_triangle);
        welcomeMessage = view.findViewById(R.id.welcome_message);
        welcomeCloseButton = view.findViewById(R.id.welcome_close);
        welcomeCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWelcomeMessage();
            }
        });
        shareMessage = view.findViewById(R.id.share_message);
        shareCloseButton = view.findViewById(R.id.share_close);
        shareButton = view.findViewById(R.id.share_button);
        shareCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideShareMessage();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageUtil.showShareDialog(v.getContext());
                hideShareMessage();
            }
        });

        witnessState = (ImageView) view.findViewById(R.id.witness_state);
        view.findViewById(R.id.menu_listen).setVisibility(View.VISIBLE);
        // The flag is read from the default preferences and written with commit, which is
        // synchronous, so the panel shows only on the first creation where the flag is unset.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(container.getContext());
        if (!preferences.getBoolean(FIRST_TIME_WELCOME_SCREEN_SHOWN, false)) {
            showWelcomeMessage();
            preferences.edit().putBoolean(FIRST_TIME_WELCOME_SCREEN_SHOWN, true).commit();
        }

        ladyLiberty = (ImageView) view.findViewById(R.id.liberty_art);
        String orgUrl = getString(R.string.org_url);
        // The click handler is installed only when the org_url string is non-empty and the layout
        // contains the image view.
        if (orgUrl.length() > 0 && ladyLiberty != null) {
            ladyLiberty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String appId = AppUtils.getAppId(v.getContext());
                    String url = getString(R.string.org_url);
                    // The app id suffix picks one of two fixed links; any other id falls back to
                    // org_url, and an empty org_url makes the click do nothing.
                    if (appId.endsWith("-nocal")) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.north-chapter.example")));
                    } else if (appId.endsWith("-sandi")) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.south-chapter.example")));
                    } else if (url.length() > 0) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                }
            });
        }
        return view;
    }

    private void hideShareMessage() {
        shareMessage.setVisibility(View.GONE);
    }

    private void showShareMessage() {
        shareMessage.setVisibility(View.VISIBLE);
    }

    private void hideWelcomeMessage() {
        welcomeTriangle.setVisibility(View.GONE);
        welcomeMessage.setVisibility(View.GONE);
    }

    private void showWelcomeMessage() {
        welcomeTriangle.setVisibility(View.VISIBLE);
        welcomeMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs once per test-item click: PackageUtil.setup runs and the share panel appears, then
        // the flag is cleared so later resumes don't show the panel again.
        if (showShareMessageOnTestReturn) {
            PackageUtil.setup(getActivity());
            showShareMessage();
            showShareMessageOnTestReturn = false;
        }
        // Called on every resume, so the image is either reloaded from the cached PNG or scaled
        // again when the file is missing.
        scaleLadyLiberty();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Toggles listening only if GPS is now on, so coming back with GPS still off leaves the
        // indicator unchanged.
        if (requestCode == RequestEnum.ENABLE_LOCATION.ordinal()  && LocationTrackingService.isGpsOn(getActivity())) {
            triggerCaliforniaListen();
        }
    }

    @Override
    protected void setupMenuButtons() {
        setupMenuButton(R.id.menu_rights, getString(R.string.menu_rights), "", R.drawable.info_rights_v1);
        setupMenuButton(R.id.menu_alerts, getString(R.string.menu_alerts), "", R.drawable.info_alerts_v1);
        setupMenuButton(R.id.menu_help, getString(R.string.menu_help), "", R.drawable.info_help_v1);
        setupMenuButton(R.id.menu_settings, getString(R.string.menu_settings), "", R.drawable.info_settings_v1);
    }

    @Override
    protected void setupActionButtons() {
        // Redraws the indicator from the shared flag, which also resets the tag that the toggle
        // logic reads.
        setupWitness(listeningStatus.isListeningIsOn() ? "on": "off");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a running scaling task so it doesn't keep working on the image while the
        // fragment is paused.
        stopSetupLadyLibertyTask();
    }


    private void stopSetupLadyLibertyTask() {
        if (setupLadyLibertyTask != null) {
            setupLadyLibertyTask.cancel(true);
        }
    }

    private void startLadyLibertyTask() {
        // Cancels any previous task first, so each call leaves only the new task running.
        stopSetupLadyLibertyTask();
        setupLadyLibertyTask = new SetupLadyLibertyTask();
        setupLadyLibertyTask.execute();
    }

    private void scaleLadyLiberty() {
        // Without a cached file, scaling waits for the first pre-draw, when the view has a
        // measured width and height; the listener removes itself so it fires only once per call.
        if (!loadLibertyPicIfExists(ladyLiberty)) {
            ViewTreeObserver vto = ladyLiberty.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ladyLiberty.getViewTreeObserver().removeOnPreDrawListener(this);
                    startLadyLibertyTask();
                    return true;
                }
            });
        }
    }


    private SetupLadyLibertyTask setupLadyLibertyTask;
    /**
     * Scales the background drawable to the view's measured width, keeps its bottom part to fit
     * the height, saves the result and shows it; a null result schedules another attempt.
     */
    private class SetupLadyLibertyTask extends AsyncTask<Void, Void, Drawable> {
        int finalHeight;
        int finalWidth;

        public SetupLadyLibertyTask() {
        }

        @Override
        protected void onPreExecute() {
            // Checks the cache again, because a retry can start after an earlier task has already
            // saved the file; cancelling here makes AsyncTask skip doInBackground and
            // onPostExecute.
            if (loadLibertyPicIfExists(ladyLiberty)) {
                cancel(true);
            } else {
                finalHeight = ladyLiberty.getMeasuredHeight();
                finalWidth = ladyLiberty.getMeasuredWidth();
            }
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            Drawable result = null;
            try {
                Bitmap original = BitmapFactory.decodeResource(getResources(), R.drawable.dashboard_background);
                // The height keeps the aspect ratio at the view width, with integer division
                // rounding down; e.g. a 1000x2000 source and a 500-wide view give 2000*500/1000 =
                // 1000.
                int scaledHeight = (original.getHeight() * finalWidth)/original.getWidth();
                Bitmap b = Bitmap.createScaledBitmap(original, finalWidth, scaledHeight, false);
                // crop the top
                int croppedHeight = scaledHeight - finalHeight;
                // With that 1000-high image and an 800-high view, croppedHeight is 200 and rows
                // 200 to 999 are kept; with a 1200-high view it is -200, so the else branch draws
                // the image 200 pixels down on a blank ARGB canvas the size of the view, leaving
                // the top strip transparent.
                if (croppedHeight >= 0) {
                    Bitmap croppedBitmap =  Bitmap.createBitmap(b, 0, croppedHeight, finalWidth, finalHeight);
                    result  = new BitmapDrawable(getResources(), croppedBitmap);
                    saveImage(croppedBitmap);
                } else {
                    Bitmap croppedBitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(croppedBitmap);
                    canvas.drawBitmap(b,0, croppedHeight * -1, null);
                    result = new BitmapDrawable(getResources(), croppedBitmap);
                    saveImage(croppedBitmap);
                }
            } catch (Exception e) {
                // Any failure, such as a zero measured width making createScaledBitmap throw,
                // leaves result null, and onPostExecute turns that into a retry.
                e.printStackTrace();
            }

            return result;
        }

        private String saveImage(Bitmap bitmapImage) {
            File directory = getActivity().getApplication().getFilesDir();
            // This is the fixed file name that loadLibertyPicIfExists reads; each save overwrites
            // it.
            File imageFile = new File(directory, "LIBERTY_SCALED.PNG");

            try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                // Use the compress method on the BitMap object to write image to the OutputStream
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return directory.getAbsolutePath();
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            // A null drawable means scaling failed, so the whole task is restarted after 1000 ms
            // through mHandler.
            if (drawable == null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startLadyLibertyTask();
                    }
                }, 1000);
            } else {
                ladyLiberty.setImageDrawable(drawable);
                // The white background is set here and in loadLibertyPicIfExists, so the cached
                // and freshly scaled images look the same.
                ladyLiberty.setBackgroundColor(getResources().getColor(R.color.text_white));
            }
        }
    }


    /**
     * Returns true only when the fragment is attached and the cached PNG exists, after setting it
     * on the given view with a white background; otherwise the view is left unchanged and the
     * result is false.
     */
    private boolean loadLibertyPicIfExists(ImageView ladyLiberty) {
        // cached scaled image in the app's files directory
        if (getActivity() != null) {
            String libertyPath = getActivity().getApplication().getFilesDir() + "/LIBERTY_SCALED.PNG";
            File file = new File(libertyPath);
            if (file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap libertyBitmap = BitmapFactory.decodeFile(libertyPath, options);
                ladyLiberty.setImageBitmap(libertyBitmap);
                ladyLiberty.setBackgroundColor(getResources().getColor(R.color.text_white));
                return true;
            }
        }

        return false;
    }


    /**
     * Only turning on is gated: when the tag is not "on" and GPS is off, an alert is shown and
     * nothing toggles; turning off skips the check.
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

    @Override
    protected void setupWitness(String tag) {
        // An empty tag keeps the current image but is still stored, and the toggle then treats it
        // as off.
        if (tag.length() > 0) {
            witnessState.setImageResource(tag.equals("on") ? R.drawable.witness_dot_green : R.drawable.witness_dot_red);
        }
        witnessState.setTag(tag);
    }


    private void triggerCaliforniaListen() {
        // The new state is the inverse of the view tag, not of ListeningStatus, so the tag
        // decides; the indicator is then redrawn from the updated flag.
        listeningStatus.setListeningIsOn(!witnessState.getTag().toString().equals("on"));
        setupWitness(listeningStatus.isListeningIsOn() ? "on": "off");
    }

    @Override
    public boolean clickHandler(View view) {
        // Any handled click hides the welcome panel, not only its close button.
        hideWelcomeMessage();
        if (view.getId() == R.id.menu_listen)  {
            witnessButtonClicked();
        } else {
            showShareMessageOnTestReturn = view.getId() == R.id.menu_test;
            // Survey and video screens are started with the host activity's
            // startActivityForResult, so their results arrive at the activity under the
            // RETURNED_FROM_SURVEY and RETURNED_FROM_VIDEO ordinals.
            if (view.getId() == R.id.menu_report) {
                Intent intent = Bystander.newJourneyIntent(0, getContext());
                getActivity().startActivityForResult(intent, RequestEnum.RETURNED_FROM_SURVEY.ordinal());
            } else if (view.getId() == R.id.menu_record) {
                // The video intent is built and started only inside the Runnable that
                // doWithRecordingPermissions receives.
                VideoAbstract.doWithRecordingPermissions(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = VideoAbstract.newIntent(getActivity(),
                                true, true);
                        getActivity().startActivityForResult(intent, RequestEnum.RETURNED_FROM_VIDEO.ordinal());
                    }
                });
            } else {
                // Every other id, including the test item, goes to menuGlobal.
                menuGlobal.menuAction(view.getId(),  getActivity());
            }
        }
        // Every click is reported as handled.
        return true;
    }

}
