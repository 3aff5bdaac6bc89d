package us.ixbebex.selmenex.rule.api.model;

/**
 * Witness mode on (1) or off (0) at a place, as WitnessModeIntentService stores and sends it;
 * updated is set once it has been sent.
 */
public class WitnessModeToggle {
    private double latitude;
    private double longitude;
    private int state;
    private boolean updated;

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }

    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }

    public int getState() { return state; }
    public void setState(int state) { this.state = state; }

    public boolean isUpdated() { return updated; }
    public void setUpdated(boolean updated) { this.updated = updated; }
}
