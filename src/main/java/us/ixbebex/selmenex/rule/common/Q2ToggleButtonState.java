/*
 * Holds an in-memory on/off flag that starts off. turnOn, turnOff and toggle each set the flag and
 * return its new value.
 */
package us.ixbebex.selmenex.rule.common;

import us.ixbebex.selmenex.shared.dependencies.Q2ToggleButton;

public class Q2ToggleButtonState implements Q2ToggleButton
{

    protected boolean isOn = false;

    @Override
    public boolean turnOn()
    {
        isOn = true;
        return true;
    }

    @Override
    public boolean turnOff()
    {
        isOn = false;
        return false;
    }

    @Override
    public boolean isOn()
    {
        return isOn;
    }

    @Override
    public boolean toggle()
    {
        // Flips the flag and returns the result, so from off it returns true.
        isOn = !isOn;
        return isOn;
    }
}
