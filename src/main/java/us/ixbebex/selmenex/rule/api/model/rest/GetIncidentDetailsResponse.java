/*
 * Gson model for a response that carries one incident's details along with the status and message
 * inherited from _Response.
 */
package us.ixbebex.selmenex.rule.api.model.rest;

import com.google.gson.annotations.SerializedName;

public class GetIncidentDetailsResponse extends _Response {
    @SerializedName("incident")
    private RestIncidentDetails mIncident;

    public RestIncidentDetails getIncident() {
        return mIncident;
    }
}
