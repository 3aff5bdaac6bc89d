/*
 * Drains a persistent queue of incident reports: sync appends an item under a shared lock and
 * schedules a one-off GCM network task, and the task's background thread uploads each item's
 * pending video to S3 and then posts its data. Items posted successfully are deleted from the
 * queue under the same lock, and the drain repeats while every item in a pass succeeds. When some
 * items fail and a connectivity probe fails too, the task is scheduled again. The static running
 * flag lets sync skip scheduling while a drain is in progress.
 */
package us.ixbebex.selmenex.rule.services;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.mobileconnectors.s3.transfermanager.Transfer;
import com.amazonaws.mobileconnectors.s3.transfermanager.Upload;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.Task;
import com.google.android.gms.gcm.TaskParams;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.client.Response;

import timber.log.Timber;

import us.ixbebex.selmenex.rule.Config;
import us.ixbebex.selmenex.rule.R;
import us.ixbebex.selmenex.rule.api.BystanderApiV2;
import us.ixbebex.selmenex.rule.api.helper.RetrofitHelper;
import us.ixbebex.selmenex.rule.api.model.IncidentItemV2;
import us.ixbebex.selmenex.rule.api.model.IncidentItemsV2;
import us.ixbebex.selmenex.rule.common.CurrentIncident;
import us.ixbebex.selmenex.shared.aws.AwsCertificateForCognito;
import us.ixbebex.selmenex.shared.aws.S3;
import us.ixbebex.selmenex.shared.util.AppUtils;
import us.ixbebex.selmenex.shared.util.FlipResponseMessage;
import us.ixbebex.selmenex.shared.util.RestUtils;

public class PostIncidentTaskService extends GcmTaskService {

    private static final int SLEEP_DURATION = 100;

    /**
     * Guards every load-modify-save of the stored queue, so an append from sync and a delete from
     * runAsync do not overwrite each other.
     */
    private static final Object lock = new Object();
    private static volatile boolean mIsRunning;


    public static void sync(final IncidentItemV2 incidentItemV2, final Context context){
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock){
                    IncidentItemsV2.load(context)
                            .add(incidentItemV2, context);
                    // While a drain is running no task is scheduled; the stored item waits for that
                    // drain's next pass or a later scheduled run. A drain's empty pass clears the
                    // flag under the same lock, so an item stored after it gets its own task.
                    if(!mIsRunning){
                        scheduleService(context);
                    }
                }
            }
        }).start();
    }

    public static void scheduleService(Context context){
        // Using the class name as tag with update-current replaces any pending task of this
        // service instead of queuing a second one; it may run from 0 to 5 seconds after
        // scheduling, once a network is connected.
        OneoffTask.Builder builder = new OneoffTask.Builder()
                .setService(PostIncidentTaskService.class)
                .setTag(PostIncidentTaskService.class.getName())
                .setUpdateCurrent(true)
                .setExecutionWindow(0, 5L)
                .setRequiredNetwork(Task.NETWORK_STATE_CONNECTED);

        GcmNetworkManager.getInstance(context).schedule(builder.build());
    }

    @Override
    public int onRunTask(TaskParams taskParams) {
        // The work runs on a new thread and 0, the success result, is returned at once; the
        // running flag covers the thread's whole drain.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mIsRunning = true;
                runAsync();
                mIsRunning = false;
            }
        }).start();
        return 0;
    }

    private void runAsync(){
        BystanderApiV2 service = new RetrofitHelper().getRestAdapter().create(BystanderApiV2.class);

        // Items appended during this pass are not in this list; the repeat pass after a full
        // success loads them, and an empty load ends the drain under the lock sync holds.
        List<IncidentItemV2> incidentItems;
        synchronized (lock){
            incidentItems = IncidentItemsV2.load(this).getIncidentItems();
            mIsRunning = incidentItems.size() > 0;
        }

        if(incidentItems.size() > 0){

            List<IncidentItemV2> successfulItems = new ArrayList<>();

            for(IncidentItemV2 incidentItemV2 : incidentItems){
                boolean success = process(incidentItemV2, service);
                if(success) {
                    successfulItems.add(incidentItemV2);
                }
            }

            synchronized (lock){
                // Only items posted successfully are removed; failed items remain stored for the
                // next run.
                IncidentItemsV2.load(PostIncidentTaskService.this).delete(successfulItems, PostIncidentTaskService.this);
            }

            // If the probe succeeds despite failures, nothing is rescheduled and the remaining
            // items wait for the next sync or boot scheduling.
            if(incidentItems.size() > successfulItems.size()) {
                boolean connected = isInternetWorking();
                if (connected == false) {
                    scheduleService(PostIncidentTaskService.this);
                }
            } else {    // all items are successful so process rest
                // With every item posted, the queue is reloaded and processed again; the recursion
                // stops when a load returns an empty list.
                runAsync();
            }
        }
    }

    public boolean isInternetWorking() {
        boolean success = false;
        try {
            URL url = new URL("https://google.com");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.connect();
            // True only for an HTTP 200 answer reached within the 5000 ms connect timeout; any
            // IOException leaves it false.
            success = connection.getResponseCode() == 200;
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Uploads the video if still needed, then posts the incident data.
     * @return true if the incident data was posted successfully
     */
    private boolean process(IncidentItemV2 incidentItemV2, BystanderApiV2 service) {

        // The upload is attempted only when the item has a video not yet sent and its file exists;
        // a missing file skips straight to posting the data.
        if(incidentItemV2.getHasVideo() == 1 && !incidentItemV2.getSentVideo()) {

            boolean videoFileExists = new File(Config.Video.getFilename(incidentItemV2.getGuid())).exists();

            if (videoFileExists) {

                boolean success = sendVideoToS3(incidentItemV2.getGuid(), incidentItemV2.getDeleteVideoAfterSend());
                if(!success) {
                    // An upload failure returns before posting, so the item stays queued and the
                    // upload is retried next run.
                    return false;
                }

                // so that app updates in case it is still open
                if(TextUtils.equals(incidentItemV2.getGuid(), CurrentIncident.getInstance().getGuid(this))) {
                    CurrentIncident.getInstance().setSentVideo(true, this);
                }
            }
        }

        Map<String, String> dataMap = new HashMap<>();
        for(Map.Entry<String, String> obj : incidentItemV2.getReport().entrySet()) {
            String key = obj.getKey();
            String value = obj.getValue();
            // Each report entry is renamed into a bracketed form, so key color becomes
            // metadata[color].
            dataMap.put("metadata[" + key + "]", value);
        }

        Response response;
        try {
            response = service.sendIncidentData(AppUtils.getApiKeyHash(),
                    AppUtils.getAppId(this),
                    incidentItemV2.getGuid(),
                    incidentItemV2.getIncidentTime()/1000,
                    incidentItemV2.getHasVideo(),
                    AppUtils.getLanguageAbbreviation(),
                    AppUtils.getStateIfApplies(this),
                    incidentItemV2.getVideoLength(),
                    dataMap);
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }

        FlipResponseMessage responseMessage = RestUtils.getResponseStatus(response);
        Log.d("m00", "flip! "+responseMessage.getMessage());
        // Only status 1 counts as posted; any other status keeps the item queued.
        return (responseMessage.getStatus() == 1);
    }

    /**
     * @return success status for video upload
     */
    private boolean sendVideoToS3(String guid, boolean deleteVideoAfterSend) {
        boolean success = false;

        // now upload the video
        AwsCertificateForCognito.getInstance().setup();

        String fileName = Config.Video.getFilename(guid);

        Upload upload;
        try {
            upload = S3.uploadFileWithTransferManager(guid, fileName, getString(R.string.app_s3_video_domain));

            // Blocks this worker thread, polling every SLEEP_DURATION ms; an interrupt, or any
            // exception from starting or polling the upload, returns false.
            while (!upload.isDone()) {
                long transferred = upload.getProgress().getBytesTransferred();
                Timber.d("m00 ... transferred %s", transferred);
                try {
                    Thread.sleep(SLEEP_DURATION);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Timber.d("m00 ... transfer fail");
                    return success;
                }
            }
        } catch (Exception e) {
            Timber.d("m00 ... transfer fail");
            e.printStackTrace();
            return success;
        }

        // a failed upload is done too: only a completed one counts as sent
        if (upload.getState() == Transfer.TransferState.Completed) {
            Timber.d("m00 ... transfer success");
            success = true;
            CurrentIncident.showSentVideoNotification(this);

            if (deleteVideoAfterSend) {
                File videoFile = new File(fileName);
                videoFile.delete();
            } else { // add to camera roll
                CurrentIncident.addToCameraRoll(getApplicationContext(), fileName);
            }
        }
        return success;
    }
}
