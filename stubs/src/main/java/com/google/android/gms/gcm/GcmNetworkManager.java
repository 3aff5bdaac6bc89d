/*
 * Stand-in for Google Play services' GcmNetworkManager (not served; on a device the Play services
 * app runs the tasks). schedule starts the task's service with ACTION_TASK_READY, as Play services
 * does, at once; the stand-in's GcmTaskService then runs onRunTask.
 */
package com.google.android.gms.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class GcmNetworkManager {

    private final Context context;

    private GcmNetworkManager(Context context) {
        this.context = context;
    }

    public static GcmNetworkManager getInstance(Context context) {
        return new GcmNetworkManager(context);
    }

    public void schedule(Task task) {
        Intent intent = new Intent(GcmTaskService.SERVICE_ACTION_EXECUTE_TASK)
                .setComponent(new ComponentName(context, task.getServiceName()))
                .putExtra(GcmTaskService.EXTRA_TAG, task.getTag());
        context.startService(intent);
    }
}
