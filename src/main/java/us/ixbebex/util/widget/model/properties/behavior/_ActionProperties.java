/*
 * Declares the default and result action strings that widget properties supply to action widgets.
 */
package us.ixbebex.util.widget.model.properties.behavior;

public interface _ActionProperties{
 String getDefaultAction();
 String getResultAction();
}
