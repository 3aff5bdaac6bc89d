/* Stand-in for Google Play services' TaskParams: what a GcmTaskService's onRunTask is told of its task. */
package com.google.android.gms.gcm;

public class TaskParams {

    private final String tag;

    public TaskParams(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
