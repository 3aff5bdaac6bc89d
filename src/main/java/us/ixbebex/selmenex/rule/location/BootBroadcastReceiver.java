/*
 * Reacts to a broadcast by restarting background work: location tracking resumes only if listening
 * was on, the incident sync task is always rescheduled, and pending video downloads start only
 * when a saved list is non-empty.
 */
package us.ixbebex.selmenex.rule.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import us.ixbebex.selmenex.rule.common.SelmenexRuleDependencyInjector;
import us.ixbebex.selmenex.rule.common.ListeningStatusDefault;
import us.ixbebex.selmenex.rule.services.DownloadStreamIntentService;
import us.ixbebex.selmenex.rule.services.PostIncidentTaskService;

/**
 * Restarts background work when a boot event is received.
 */
public class BootBroadcastReceiver extends BroadcastReceiver {
    private ListeningStatusDefault listeningStatus;

    public BootBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The listening status comes from the shared injector when the broadcast arrives: the host
        // may create receivers before the application's onCreate has set the injector up.
        listeningStatus = SelmenexRuleDependencyInjector.getInstance().getListeningStatus();

        // start the main service to start listening again after reboot
        if (listeningStatus.isListeningIsOn()) {
            LocationTrackingService.startMe(context);
        }

        // ensures that the post incident sync happens after the device is rebooted
        PostIncidentTaskService.scheduleService(context);

        // schedule downloads of pending videos from s3
        SharedPreferences pendingVideos = context.getSharedPreferences("pendingVideos", Context.MODE_PRIVATE);
        // A missing key yields the empty string, which skips the download service.
        String videosList = pendingVideos.getString("pendingvideos", "");
        if (!TextUtils.equals(videosList, "")) {
            DownloadStreamIntentService.start(context);
        }
    }
}
