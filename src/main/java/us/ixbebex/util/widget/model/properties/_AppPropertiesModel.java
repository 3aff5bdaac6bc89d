package us.ixbebex.util.widget.model.properties;

/**
 * The app's own block of a widget ("appProperties"); the app decides its class.
 */
public interface _AppPropertiesModel {
    String getMetaKey();
}
