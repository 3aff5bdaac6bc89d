/*
 * Carries exactly the fields of RestIncident, under a separate type that
 * GetIncidentDetailsResponse returns.
 */
package us.ixbebex.selmenex.rule.api.model.rest;

public class RestIncidentDetails extends RestIncident {
}
