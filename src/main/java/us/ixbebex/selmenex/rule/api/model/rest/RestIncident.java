/*
 * Gson model of one incident from the REST service. It maps snake_case JSON keys onto fields and
 * exposes them through read-only getters, and RestIncidentDetails reuses it unchanged.
 */
package us.ixbebex.selmenex.rule.api.model.rest;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class RestIncident {
    @SerializedName("guid")
    private String mGuid;
    @SerializedName("incident_time")
    private Date mIncidentTime;
    /**
     * The age is a boxed Integer, so an absent or null age stays null instead of becoming 0.
     */
    @SerializedName("person_involved_age")
    private Integer mPersonInvolvedAge;
    @SerializedName("incident_category")
    private String mCategory;
    @SerializedName("incident_description")
    private String mDescription;
    /**
     * Latitude and longitude are boxed too, so a missing coordinate reads as null and must be
     * checked before unboxing to double.
     */
    @SerializedName("lat")
    private Double mLatitude;
    /**
     * Read from the JSON key "long", not "longitude".
     */
    @SerializedName("long")
    private Double mLongitude;
    @SerializedName("map_note")
    private String mMapNote;
    @SerializedName("map_url")
    private String mMapUrl;

    public String getGUID() {
        return mGuid;
    }

    public Date getIncidentTime() {
        return mIncidentTime;
    }

    public Integer getPersonInvolvedAge() {
        return mPersonInvolvedAge;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getDescription() {
        return mDescription;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public Double getLongitude() {
        return mLongitude;
    }

    public String getMapNote() {
        return mMapNote;
    }

    public String getMapUrl() {
        return mMapUrl;
    }
}
