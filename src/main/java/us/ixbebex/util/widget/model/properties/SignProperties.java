package us.ixbebex.util.widget.model.properties;

/**
 * Properties of the sign widget: its actions.
 */
public class SignProperties extends SelectableInputPropertiesModel {
}
