/*
 * Contract for a two-state control that can be toggled or switched on or off.
 */
package us.ixbebex.selmenex.shared.dependencies;

public interface Q2ToggleButton {
    boolean isOn();

    boolean toggle();

    boolean turnOn();

    boolean turnOff();
}
