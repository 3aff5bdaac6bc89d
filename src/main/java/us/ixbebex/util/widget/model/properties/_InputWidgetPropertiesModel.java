package us.ixbebex.util.widget.model.properties;

/**
 * Properties of a widget that takes input.
 */
public abstract class _InputWidgetPropertiesModel extends _WidgetPropertiesModel {
}
