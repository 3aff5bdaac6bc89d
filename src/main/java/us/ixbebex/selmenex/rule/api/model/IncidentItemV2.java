/*
 * Holds the fields of one queued report, which Gson stores and restores. The report map carries
 * the form answers sent alongside the named incident fields.
 */
package us.ixbebex.selmenex.rule.api.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One finished report waiting in IncidentItemsV2 to be sent: its video flags and its answers.
 */
public class IncidentItemV2 {
    private String guid;
    private long incidentTime;
    /**
     * An int rather than a boolean because it is passed unchanged as the API's has_video field.
     */
    private int hasVideo;
    /**
     * Tracks whether the video itself has been sent, separately from the report data.
     */
    private boolean sentVideo;
    private boolean deleteVideoAfterSend;
    private long videoLength;
    /**
     * Starts empty, so getReport on a newly constructed item is never null unless setReport(null)
     * is called.
     */
    private Map<String, String> report = new HashMap<>();

    public String getGuid() { return guid; }
    public void setGuid(String guid) { this.guid = guid; }

    /** Milliseconds since the epoch. */
    public long getIncidentTime() { return incidentTime; }
    public void setIncidentTime(long incidentTime) { this.incidentTime = incidentTime; }

    public int getHasVideo() { return hasVideo; }
    public void setHasVideo(int hasVideo) { this.hasVideo = hasVideo; }

    public boolean getSentVideo() { return sentVideo; }
    public void setSentVideo(boolean sentVideo) { this.sentVideo = sentVideo; }

    public boolean getDeleteVideoAfterSend() { return deleteVideoAfterSend; }
    public void setDeleteVideoAfterSend(boolean deleteVideoAfterSend) { this.deleteVideoAfterSend = deleteVideoAfterSend; }

    public long getVideoLength() { return videoLength; }
    public void setVideoLength(long videoLength) { this.videoLength = videoLength; }

    public Map<String, String> getReport() { return report; }
    /**
     * Replaces the map reference rather than copying entries, so later changes made by the caller
     * show up here.
     */
    public void setReport(Map<String, String> report) { this.report = report; }
}
