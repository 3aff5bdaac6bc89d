package us.ixbebex.util.widget.model.properties;

/**
 * For widgets that need nothing beyond the common properties.
 */
public class NoWidgetProperties extends _InputWidgetPropertiesModel {
}
