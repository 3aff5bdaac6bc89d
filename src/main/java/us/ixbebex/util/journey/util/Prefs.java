package us.ixbebex.util.journey.util;

/**
 * Shared Preference Definitions
 */
public enum Prefs {
    sessions,
}
