/*
 * Two undo modes; valueOf accepts only these exact lowercase names.
 */
package us.ixbebex.util.journey.model.journey.enums;

public enum JourneyUndoType {
    previous,
    all
}
