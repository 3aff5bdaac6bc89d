package us.ixbebex.util.widget.model.properties;

/**
 * Properties of the signature widget: its actions.
 */
public class SignatureProperties extends SelectableInputPropertiesModel {
}
