/*
 * Widget wrapping a VideoPlayerTileWidgetView with PlayerProperties, which reports the playback
 * position in whole seconds.
 */
package us.ixbebex.util.widget.widget;

import us.ixbebex.util.widget.model.properties.PlayerProperties;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;

public class VideoPlayerWidget<T extends _AppPropertiesModel>
        extends _Widget<T, PlayerProperties, VideoPlayerTileWidgetView> {
    public VideoPlayerWidget(T appProperties,
                             PlayerProperties widgetProperties,
                             VideoPlayerTileWidgetView view) {
        super(appProperties, widgetProperties, view);
    }

    /**
     * Gets current video play position.
     * @return current position in seconds.
     */
    public int getCurrentPosition() {
        // Integer division truncates the position read from the view, so 12345 becomes 12.
        return getView().getCurrentPosition()/1000; }
}
