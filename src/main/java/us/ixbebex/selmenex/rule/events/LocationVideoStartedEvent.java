/*
 * Empty class with no state or behaviour; only its type carries meaning.
 */
package us.ixbebex.selmenex.rule.events;

public class LocationVideoStartedEvent {
}
