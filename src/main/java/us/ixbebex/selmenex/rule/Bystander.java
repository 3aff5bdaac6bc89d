/*
 * Hosts the main dashboard and drives app startup. On creation it shows a dashboard fragment
 * picked from a string resource and starts the kill-switch, messaging and location services. It
 * then shows the required-choice and licence prompts and asks for permissions before initFluffy
 * runs. A deep link containing "unlock" opens a PIN dialog, and ValidateReviewerTask checks the
 * entered PIN and on success stores reviewer flags in the default shared preferences.
 * onActivityResult chains the video and survey screens: a finished video opens a journey survey,
 * and a completed survey is parsed into CurrentIncident, synced and then reset.
 */
package us.ixbebex.selmenex.rule;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.amazon.sns.push.SubscribeToTopicIntentService;

import de.greenrobot.event.EventBus;

import retrofit.client.Response;

import timber.log.Timber;

import us.ixbebex.selmenex.rule.api.BystanderApiV2;
import us.ixbebex.selmenex.rule.api.helper.RetrofitHelper;
import us.ixbebex.selmenex.rule.aws.CheckKillSwitchIntentService;
import us.ixbebex.selmenex.rule.common.SelmenexRuleDependencyInjector;
import us.ixbebex.selmenex.rule.common.CurrentIncident;
import us.ixbebex.selmenex.rule.common.MenuGlobal;
import us.ixbebex.selmenex.rule.enums.RequestEnum;
import us.ixbebex.selmenex.rule.events.LocationReportStartedEvent;
import us.ixbebex.selmenex.rule.events.LocationReportStopEvent;
import us.ixbebex.selmenex.rule.gcm.MessageReceivingService;
import us.ixbebex.selmenex.rule.location.LocationTrackingService;
import us.ixbebex.selmenex.rule.services.DownloadStreamIntentService;
import us.ixbebex.selmenex.rule.services.PostIncidentTaskService;
import us.ixbebex.selmenex.rule.ui.dashboard.DashboardBase;
import us.ixbebex.selmenex.rule.ui.dashboard.DashboardFactory;
import us.ixbebex.selmenex.rule.ui.eula.Eula;
import us.ixbebex.selmenex.rule.ui.video.VideoAbstract;
import us.ixbebex.selmenex.rule.ui.video.VideoStreamAbstract;
import us.ixbebex.selmenex.rule.webview.RequiredChoice;
import us.ixbebex.selmenex.rule.webview.WebPage;
import us.ixbebex.selmenex.shared.aws.AwsSns;
import us.ixbebex.selmenex.shared.custom.CustomSettings;
import us.ixbebex.selmenex.shared.enums.DashboardType;
import us.ixbebex.selmenex.shared.preferences.PreferenceKeys;
import us.ixbebex.selmenex.shared.util.FlipResponseMessage;
import us.ixbebex.selmenex.shared.util.RestUtils;
import us.ixbebex.util.PermissionUtil;
import us.ixbebex.util.journey.activity.JourneyActivity;
import us.ixbebex.util.journey.fragment.JourneyFragment;

public class Bystander extends FragmentActivity {

    /**
     * Request code passed to PermissionUtil in onCreate and matched in onRequestPermissionsResult,
     * beside VideoAbstract's recording code.
     */
    private static final int REQUEST_PERMISSIONS_ONCREATE = 1;
    /**
     * Asked for together at startup; fine location is the only one whose grant result is acted on
     * in onRequestPermissionsResult.
     */
    private static String requestPermissions[] = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * The same permissions as requestPermissions except fine location, exposed publicly for other
     * callers.
     */
    public static String recordingPermissions[] = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Taken from the dependency injector when the activity is constructed and handed out unchanged
     * by getMenuGlobal.
     */
    private final MenuGlobal menuGlobal = SelmenexRuleDependencyInjector.getInstance().getMenuGlobal();
    /**
     * Assigned in onCreate; clickHandler forwards to it, so it must be set before any layout click
     * arrives.
     */
    private DashboardBase fragment;


    private Handler mHandler = new Handler();
    /**
     * Passed to PermissionUtil as the action to run, and also run directly when fine location is
     * granted, so the application's initFluffy can be reached by either path.
     */
    Runnable initFluffy = new Runnable() {
        @Override
        public void run() {
            BystanderApplication.getInstance(Bystander.this).initFluffy();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The generic layout must contain R.id.container, the target of the fragment transaction
        // below.
        setContentView(R.layout.generic);

        // The app_dashboard string must exactly match a DashboardType constant name, or valueOf
        // throws IllegalArgumentException and onCreate fails.
        fragment = DashboardFactory.getDashboard(DashboardType.valueOf(getString(R.string.app_dashboard)));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Adding the dashboard to the back stack makes the count 1 when only the dashboard is
        // shown; onBackPressed relies on that count to finish rather than pop to an empty
        // container. A recreated activity gets its dashboard and back stack back from the saved
        // state, so it adds none and clicks go to the restored dashboard.
        if (savedInstanceState == null) {
            transaction.replace(R.id.container, fragment).addToBackStack(null).commit();
        } else {
            fragment = (DashboardBase) getSupportFragmentManager().findFragmentById(R.id.container);
        }

        CheckKillSwitchIntentService.start(getApplicationContext());
        RequiredChoice.show(this);
        updateStuff();
        startService(new Intent(this, MessageReceivingService.class));
        // Only the launch intent is checked here; intents delivered to a running instance go
        // through onNewIntent.
        checkForDeepLink(getIntent());
        // The permission request is wrapped in a Runnable handed to Eula.show, not made directly,
        // so it is tied to the licence prompt.
        Eula.show(this, new Runnable() {
            public void run() {
                PermissionUtil.doWithPermissions(requestPermissions, REQUEST_PERMISSIONS_ONCREATE, getString(R.string.startup_permission_rationale), Bystander.this,null, initFluffy);
            }
        });
        // Paired with LocationTrackingService.killMe in onDestroy.
        LocationTrackingService.startMe(this);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case VideoAbstract.REQUEST_RECORDING_PERMISSIONS:
                VideoAbstract.onRecordingPermissionsResult(permissions, grantResults);
                break;
            case REQUEST_PERMISSIONS_ONCREATE: {
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];

                    // The index i pairs each permission with its result, since both arrays share
                    // one order; a granted fine location runs initFluffy, and every other
                    // permission is ignored.
                    if (TextUtils.equals(permission, Manifest.permission.ACCESS_FINE_LOCATION) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        initFluffy.run();
                    }
                }
            }
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkForDeepLink(intent);

    }

    protected void checkForDeepLink(Intent intent) {
        Uri data = intent.getData();

        if (data != null && data.toString().contains("unlock") && CustomSettings.isAppId("aclu-tx")) {
            String s = data.toString();
            String[] splitted = s.split("/");

            final String phoneNumber = splitted[splitted.length - 1];
            showValidateReviewerDialog(phoneNumber);
        }
    }

    /**
     * Holds the most recent validation so that starting a new one cancels the earlier one first.
     */
    ValidateReviewerTask validateReviewerTask;

    protected void showValidateReviewerDialog(final String phoneNumber) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);


        builder.setTitle(R.string.settings_enter_pin);

// Set up the input
        final EditText input = new EditText(this);
        // Password variation masks the PIN as it is typed.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        builder.setView(input);


// Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The PIN is read from the field at click time and sent with the phone number from
                // the deep link.
                startValidateReviewer(phoneNumber, input.getText().toString());
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    protected void stopValidateReviewerTask() {
        if (validateReviewerTask != null) {
            // cancel(true) may interrupt the background request; after cancellation AsyncTask
            // calls onCancelled instead of onPostExecute, and that dismisses the progress dialog.
            validateReviewerTask.cancel(true);
        }
    }

    protected void startValidateReviewer(String phoneNumber, String pinCode) {
        String[] params = new String[]{phoneNumber, pinCode};

        stopValidateReviewerTask();
        // An AsyncTask instance can only be executed once, so every validation creates a new task.
        validateReviewerTask = new ValidateReviewerTask();
        validateReviewerTask.execute(params);
    }

    /**
     * Expects params in the order phone number, then PIN; the result is true only when the server
     * status is 1.
     */
    class ValidateReviewerTask extends AsyncTask<String, Void, Boolean> {
        ProgressDialog progress;
        /**
         * Kept after doInBackground so the retry button can reopen the PIN dialog for the same
         * number.
         */
        String phoneNumber;

        protected void onPreExecute() {
            super.onPreExecute();

            progress = new ProgressDialog(Bystander.this);
            progress.setMessage("Validating PIN");
            progress.show();
        }

        protected Boolean doInBackground(String... params) {
            boolean result = true;

            RetrofitHelper retrofitHelper = new RetrofitHelper();
            BystanderApiV2 api = retrofitHelper.getRestAdapter().create(BystanderApiV2.class);
            try {

                phoneNumber = params[0];
                String pinCode = params[1];
                Response response = api.validateReviewer(phoneNumber, pinCode);
                FlipResponseMessage flipResponseMessage = RestUtils.getResponseStatus(response);

                // A status of 1 is treated as success, and only then are both preference values
                // written. The keys are built with "" plus the PreferenceKeys constant, so they
                // use its string form.
                if (flipResponseMessage.getStatus() == 1) {
                    PreferenceManager.getDefaultSharedPreferences(Bystander.this).edit().putBoolean("" + PreferenceKeys.SHOW_EVALUATE_VIDEOS, true).commit();

                    // The token from generateReviewerToken is what gets stored, not the PIN
                    // itself.
                    String reviewerHash = RestUtils.generateReviewerToken(phoneNumber, pinCode);
                    PreferenceManager.getDefaultSharedPreferences(Bystander.this).edit()
                            .putString("" + PreferenceKeys.REVIEWER_TOKEN, reviewerHash).commit();

                }
                // Any exception from building the request, calling it or reading its status sets
                // the result to false, and the user then sees the wrong-credentials dialog.
                result = flipResponseMessage.getStatus() == 1;
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
            return result;
        }

        protected void onCancelled(Boolean success) {
            super.onCancelled(success);
            // Dismisses the progress dialog on the cancel path, because onPostExecute does not run
            // after cancellation.
            progress.dismiss();
        }

        protected void onPostExecute(Boolean success) {
            progress.dismiss();

            AlertDialog.Builder builder = new AlertDialog.Builder(Bystander.this);

            // Both branches call create() and discard its result; the builder.show() call at the
            // end builds and shows the dialog actually displayed.
            if (success) {
                builder.setTitle("Success!")
                        .setMessage("Review videos via the Settings Menu")
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                builder.create();
            } else {
                builder.setTitle("Wrong Credentials")
                        .setMessage("Would you like to try again?")
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Retrying reopens the PIN dialog with the phone number
                                        // saved by doInBackground.
                                        showValidateReviewerDialog(phoneNumber);
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                builder.create();
            }
            builder.show();
        }
    }

    /**
     * Records a "killed" flag in the default preferences before showing the notice; pressing OK
     * finishes the activity.
     */
    private Runnable showAppKilled = new Runnable() {
        @Override
        public void run() {
            PreferenceManager.getDefaultSharedPreferences(Bystander.this).edit().putBoolean("killed", true).commit();
            new AlertDialog.Builder(Bystander.this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(R.string.app_name_long)
                    .setMessage("This app is no longer being supported. We recommend you uninstall this from your device.")
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    finish();
                                }
                            }).show();
        }
    };

    /**
     * Runs one-off work once per installed version: it compares the installed versionCode with
     * LAST_VERSION, starts the topic subscription service only for specific version codes, then
     * stores the new code. Example: on first launch nothing is stored, so -1 is compared with 7,
     * they differ, and with a device ARN present and the other app id the subscription starts.
     */
    private void updateStuff() {
        String deviceArn = AwsSns.getDeviceArn(this);

        // Stays 0 when the package lookup fails, and 0 is then saved as the last version.
        int versionCode = 0;

        try {
            PackageManager packageManager = getPackageManager();

            versionCode = packageManager.getPackageInfo(getPackageName(), 0).versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The -1 default makes the first launch always count as a version change.
        int lastKnownVersionCode = sharedPreferences.getInt("" + PreferenceKeys.LAST_VERSION, -1);


        if (lastKnownVersionCode != versionCode) {
            // Requires deviceArn to be non-null, and at least two characters long, before
            // subscribing on versions 6 and 7.
            if ((versionCode == 6 || versionCode == 7) &&
                    deviceArn.length() > 1) {
                if (!CustomSettings.isAppId("aclu-ca")) {
                    SubscribeToTopicIntentService.startIntentService(this);
                }
            }
            if (CustomSettings.isAppId("aclu-ca") && versionCode == 9) {
                SubscribeToTopicIntentService.startIntentService(this);
            }


            // The version is saved only after the checks above, so they run once per version
            // change and not on every launch.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("" + PreferenceKeys.LAST_VERSION, versionCode);
            editor.apply();
            Timber.d("m00 ... updated!");
        }
    }

    @Override
    public void onBackPressed() {
        int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        // A count of 1 means only the dashboard added in onCreate is left, so back closes the
        // activity.
        if (backStackEntryCount == 1) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RequestEnum ordinals are used as request codes, so reordering that enum changes which
        // branch a returning result takes.
        if (requestCode == RequestEnum.ENABLE_LOCK.ordinal()) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("ENABLE_SCREEN_LOCK", resultCode == RESULT_OK).commit();
            // Returns before super.onActivityResult, so fragments never see this request code.
            return;
        } else if (requestCode == RequestEnum.RETURNED_FROM_SURVEY.ordinal()) {
            EventBus.getDefault().post(new LocationReportStopEvent());
            // this means the form was completed
            if (resultCode == RESULT_OK) {
                if (CustomSettings.getAppId().equals("y-stop")){
                    data.getExtras().containsKey("contact_postcode");
                }
                // The thank-you page starts first; then the journey data is parsed, turned into an
                // incident item and synced, and reset comes last because it would otherwise clear
                // the data before toIncidentItem reads it.
                WebPage.startMeUp(this, WebPage.WebViewType.THANKYOU);
                CurrentIncident.getInstance().parseJourneyIntent(data, this);
                PostIncidentTaskService.sync(CurrentIncident.getInstance().toIncidentItem(this), this);
                CurrentIncident.getInstance().reset(this);
            }
        } else if (requestCode == RequestEnum.RETURNED_FROM_VIDEO.ordinal()) {
            // A failed stream reopens the video screen under RETURNED_FROM_VIDEO, so the loop
            // repeats until another result code comes back.
            if (resultCode == VideoStreamAbstract.RESULT_STREAM_FAILED) {
                DownloadStreamIntentService.start(this);
                Intent intent = VideoAbstract.newIntent(this, false, false);
                startActivityForResult(intent, RequestEnum.RETURNED_FROM_VIDEO.ordinal());
            } else if (resultCode == RESULT_OK) {
                DownloadStreamIntentService.start(this);
                // RESULT_OK moves on to the survey with journey resource id 0; its result returns
                // under RETURNED_FROM_SURVEY.
                Intent intent = newJourneyIntent(0, this);
                startActivityForResult(intent, RequestEnum.RETURNED_FROM_SURVEY.ordinal());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each call posts LocationReportStartedEvent on the default EventBus as a side effect, whether
     * or not the returned intent is ever started.
     */
    public static Intent newJourneyIntent(int journeyResourceId, Context context){
        EventBus.getDefault().post(new LocationReportStartedEvent());

        String title = context.getString(R.string.title_font);
        String subtitle = context.getString(R.string.subtitle_font);

        // Empty font strings are turned into null, so JourneyFragment gets null rather than an
        // empty string.
        if (title.length() == 0){
            title = null;
        }
        if (subtitle.length() == 0){
            subtitle = null;
        }

        Intent photoJourneyIntent = JourneyActivity.newIntent(journeyResourceId, false, context);
        // The toolbar layout, ids and fonts are written into the journey intent's extras bundle
        // before the intent is returned.
        JourneyFragment.setCustomAppearance(R.layout.journey_toolbar, R.id.journey_toolbar_title,
                title, subtitle,
                photoJourneyIntent.getExtras());
        return photoJourneyIntent;
    }

    public void clickHandler(View view) {
        // Layout click handlers route through the activity to whichever dashboard onCreate
        // installed.
        fragment.clickHandler(view);
    }
    public void clickHandlerActionButton(View view) {
        // Passes the button's parent rather than the button, so the fragment handles the click as
        // if its container had been clicked.
        ViewGroup mainContent = (ViewGroup) view.getParent();
        clickHandler(mainContent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location tracking started in onCreate.
        LocationTrackingService.killMe();
    }

    public MenuGlobal getMenuGlobal() {
        return menuGlobal;
    }
}
