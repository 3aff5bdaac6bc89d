package us.ixbebex.util.widget.model.properties.behavior;

/**
 * Declares read access to a text string carried by widget properties.
 */
public interface _TextProperties{
 String getText();
}
