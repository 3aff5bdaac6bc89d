/*
 * Shows a dashboard fragment that greets first-time users with a welcome panel and form, and lets
 * them pick a video from the device and post it as an incident. The welcome panel appears on each
 * view creation until the close or go button sets a flag in default shared preferences; go also
 * posts the typed email, ZIP code and phone. A pick goes through getVideoFromGallery,
 * onActivityResult and startSaveSelectedVideo into SaveSelectedVideoTask. That task copies the
 * video into the current incident's file off the main thread and posts the incident. Only the
 * latest task is tracked, and a new start or onPause cancels the previous one.
 */
package us.ixbebex.selmenex.rule.ui.dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import us.ixbebex.selmenex.rule.Bystander;
import us.ixbebex.selmenex.rule.R;
import us.ixbebex.selmenex.rule.api.model.UserInfoItem;
import us.ixbebex.selmenex.rule.common.CurrentIncident;
import us.ixbebex.selmenex.rule.enums.RequestEnum;
import us.ixbebex.selmenex.rule.services.PostIncidentTaskService;
import us.ixbebex.selmenex.rule.services.PostUserDataIntentService;
import us.ixbebex.selmenex.rule.webview.TwitterChannel;
import us.ixbebex.selmenex.shared.util.FileUtils;

public class DashboardTexas extends DashboardBase
{
    /**
     * Preference key; while it is false or absent, the welcome panel is shown each time the view
     * is created.
     */
    private static final String FIRST_TIME_WELCOME_SCREEN_SHOWN = "FIRST_TIME_WELCOME_SCREEN_SHOWN";

    protected View welcomeMessage;
    private View welcomeCloseButton;
    protected View welcomeGo;

    /**
     * Assigned in onCreateView and read only when go is clicked, so saveUserInfo needs the view to
     * exist first.
     */
    private EditText userEmail;
    private EditText userZipCode;
    private EditText userPhoneNumber;

    /**
     * Creates the fragment with an empty arguments bundle; nothing is read from it in this class.
     */
    public static DashboardTexas newInstance()
    {
        DashboardTexas fragment = new DashboardTexas();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dashboard, container, false);

        welcomeGo = view.findViewById(R.id.welcome_go);
        welcomeMessage = view.findViewById(R.id.welcome_message);
        welcomeCloseButton = view.findViewById(R.id.welcome_close);

        userEmail = (EditText)view.findViewById(R.id.user_email);
        userPhoneNumber = (EditText)view.findViewById(R.id.user_phone);
        userZipCode = (EditText)view.findViewById(R.id.user_zip);
        // The shared dashboard layout is reused, so this dashboard makes the welcome form and the
        // upload and listen entries visible itself.
        view.findViewById(R.id.welcome_form).setVisibility(View.VISIBLE);
        view.findViewById(R.id.menu_upload).setVisibility(View.VISIBLE);
        view.findViewById(R.id.menu_listen).setVisibility(View.VISIBLE);

        welcomeCloseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closing without go still stores the flag, so the panel will not return, but no
                // user data is sent.
                hideWelcomeMessage();
                dischargeWelcomeMessage();
            }
        });

        welcomeGo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Posts the form first, then hides the panel and stores the flag, so later visits
                // skip the panel.
                saveUserInfo();
                hideWelcomeMessage();
                dischargeWelcomeMessage();
            }
        });

        view.findViewById(R.id.logo).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The logo id matches none of the ids handled in clickHandler here, so the click
                // is passed on to the base handler.
                clickHandler(v);
            }
        });

        // Assigned before any task can run; SaveSelectedVideoTask shows it in onPreExecute and
        // hides it in onPostExecute.
        progress = view.findViewById(R.id.progress);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(container.getContext());
        boolean welcomeMessageShownBefore = prefs.getBoolean(FIRST_TIME_WELCOME_SCREEN_SHOWN, false);
        // Only the stored flag decides here; otherwise the panel keeps the visibility it has in
        // the layout.
        if(!welcomeMessageShownBefore)
        {
            showWelcomeMessage();
        }

        return view;
    }

    private void saveUserInfo()
    {
        UserInfoItem userInfoItem = new UserInfoItem();

        userInfoItem.setEmail(userEmail.getText().toString());
        userInfoItem.setPostalCode(userZipCode.getText().toString());
        userInfoItem.setPhoneNumber(userPhoneNumber.getText().toString());

        // this will cause a POST to the server
        PostUserDataIntentService.send(getActivity(), userInfoItem);
    }

    private void dischargeWelcomeMessage()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // commit writes synchronously, so the flag is saved before the click handler returns.
        prefs.edit().putBoolean(FIRST_TIME_WELCOME_SCREEN_SHOWN, true).commit();
    }

    private void hideWelcomeMessage()
    {
        welcomeMessage.setVisibility(View.GONE);
    }

    private void showWelcomeMessage()
    {
        welcomeMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Request codes are RequestEnum ordinals, so reordering that enum changes the codes used
        // both here and in getVideoFromGallery; cancelled picks, other requests and null data go
        // to the base class.
        if(requestCode == RequestEnum.SELECT_VIDEO.ordinal() && resultCode == Activity.RESULT_OK && data != null)
        {
            startSaveSelectedVideo(data);
        }
        else 
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    View progress;
    
    @Override
    protected void setupActionButtons()
    {
        // NOOP    
    }
    
    /**
     * Returns true when one of the three ids below is handled here; any other view, such as the
     * logo, goes to the base handler and its result is returned.
     */
    @Override
    public boolean clickHandler(View v)
    {
        if(v.getId() == R.id.menu_listen)
        {
            TwitterChannel.startMeUp(getActivity());
        }
        else if(v.getId() == R.id.menu_upload)
        {
            getVideoFromGallery();
        }
        else if(v.getId() == R.id.menu_alerts)
        {
            // Opens a fixed playlist address in whichever app handles ACTION_VIEW for it.
            final Intent alerts = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/playlist?list=PL730voRuH4ZL7LlT-x_bbe7FBuivn3WCZ"));
            startActivity(alerts);
        }
        else
        {
            return super.clickHandler(v);
        }
        return true;
    }

    public void getVideoFromGallery()
    {
        // ACTION_GET_CONTENT with a video MIME type lets a content picker return a content URI,
        // which arrives in onActivityResult.
        Intent videoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        videoPickerIntent.setType("video/*");
        startActivityForResult(videoPickerIntent, RequestEnum.SELECT_VIDEO.ordinal()); 
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        // Cancelling on pause means AsyncTask will not run that task's onPostExecute, so no survey
        // or failure dialog is started for it.
        stopSaveSelectedVideo();
    }

    /**
     * Most recent task; it is not cleared when it finishes, and cancel on a finished AsyncTask
     * just returns false.
     */
    SaveSelectedVideoTask saveSelectedVideoTask;
    
    public void stopSaveSelectedVideo()
    {   
        if(saveSelectedVideoTask != null)
        {
            saveSelectedVideoTask.cancel(true);
        }
    }

    public void startSaveSelectedVideo(Intent data)
    {
        // Asks any earlier copy to stop, so only the newest task is tracked.
        stopSaveSelectedVideo();

        if(data != null)
        {
            saveSelectedVideoTask = new SaveSelectedVideoTask();
            saveSelectedVideoTask.execute(data);
        }
    }

    /**
     * Runs the copy and post on a background thread and reports back on the main thread: true only
     * when the stream opened and the copy succeeded.
     */
    public class SaveSelectedVideoTask extends AsyncTask<Intent, Void, Boolean>
    {
        // Taken while the dashboard is attached: the copy goes on when the screen is rotated or left.
        private final Context context = getActivity().getApplicationContext();

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Intent... params)
        {
            // params[0] is the intent handed to execute, which startSaveSelectedVideo has checked
            // is non-null.
            Uri selectedVideoUri = params[0].getData();

            InputStream videoStream;
            try
            {
                videoStream = context.getContentResolver().openInputStream(selectedVideoUri);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                // An unopenable URI ends the task before the incident is reset, leaving the
                // current incident unchanged.
                return false;
            }

            // The reset runs before the output path is read, and addVideo runs only after a
            // successful copy, so a failed copy records no video.
            CurrentIncident.getInstance().videoReset(context);

            String outputPath = CurrentIncident.getInstance().getFilename(context);
            File outputVideo = new File(outputPath);

            // copy from content provider to local filesystem
            if (!FileUtils.copyFileForTransfer(videoStream, outputVideo))
            {
                return false;
            }

            CurrentIncident.getInstance().addVideo(context, true);

            // this will cause a POST of the incident to the server
            PostIncidentTaskService.sync(CurrentIncident.getInstance().toIncidentItem(context), context);
            
            return true;
        }

        @Override
        protected void onPostExecute(Boolean uploadSuccessful)
        {
            // Hidden in both outcomes.
            progress.setVisibility(View.GONE);

            if(uploadSuccessful)
            {
                // On success the journey starts with argument 0 from the activity, so the result
                // with RETURNED_FROM_SURVEY's ordinal reaches the activity's onActivityResult.
                Intent journeyIntent = Bystander.newJourneyIntent(0, getContext());
                getActivity().startActivityForResult(journeyIntent, RequestEnum.RETURNED_FROM_SURVEY.ordinal());
            }
            else
            {
                AlertDialog.Builder uploadFailed = new AlertDialog.Builder(getActivity());
                uploadFailed.setTitle("Video Upload Issue");
                uploadFailed.setIcon(R.mipmap.ic_launcher);
                uploadFailed.setMessage("There was an issue uploading this video");

                uploadFailed.setPositiveButton("Choose Another", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Choose Another reopens the picker and restarts the whole flow through
                        // onActivityResult.
                        getVideoFromGallery();
                    }
                });
                uploadFailed.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
                uploadFailed.show();
            }
        }
    }
}
