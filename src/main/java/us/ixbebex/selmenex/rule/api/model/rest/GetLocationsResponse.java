/*
 * Gson model for a response whose "incidents" JSON array is read into a list of RestIncident, with
 * status and message inherited.
 */
package us.ixbebex.selmenex.rule.api.model.rest;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetLocationsResponse extends _Response {

    @SerializedName("incidents")
    private List<RestIncident> mIncidents;

    public List<RestIncident> getIncidents() {
        return mIncidents;
    }
}
