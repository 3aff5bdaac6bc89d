/*
 * Builds a video widget by wrapping the inflated view in a VideoPlayerTileWidgetView. It
 * initializes that view from the url, caption and autoplay flag in the properties and returns it
 * inside a VideoPlayerWidget.
 */
package us.ixbebex.util.widget.widget;

import android.view.View;

import us.ixbebex.util.widget.BuildWidgetInfo;
import us.ixbebex.util.widget.R;
import us.ixbebex.util.widget.enums.WidgetType;
import us.ixbebex.util.widget.model.properties.PlayerProperties;
import us.ixbebex.util.widget.model.properties._AppPropertiesModel;

public class VideoPlayerWidgetBuilder<T extends _AppPropertiesModel>
        extends _ViewWidgetBuilder<T, PlayerProperties, VideoPlayerWidget<T>> {
    /**
     * Static and package-visible so the layout id is available without an instance; the
     * constructor passes it to the base builder.
     */
    static int getDefaultLayoutResId() { return R.layout.widget_videoplayer; }

    public VideoPlayerWidgetBuilder() {
        super(getDefaultLayoutResId());
    }

    @Override
    public String getType() { return WidgetType.video.name(); }

    @Override
    public Class<PlayerProperties> getWidgetPropertiesClass() { return PlayerProperties.class; }

    @Override
    public VideoPlayerWidget<T> buildWidget(T appProperties,
                                            PlayerProperties widgetProperties,
                                            View view,
                                            BuildWidgetInfo<T> buildInfo) {
        VideoPlayerTileWidgetView videoPlayer = new VideoPlayerTileWidgetView(view);
        // getAutoPlay may return null, which counts as false here, so only an explicit true is
        // passed on as autoplay.
        boolean autoPlay = widgetProperties.getAutoPlay() != null && widgetProperties.getAutoPlay();
        videoPlayer.initialize(widgetProperties.getUrl(),null,null,true, autoPlay, widgetProperties.getCaption());

        return new VideoPlayerWidget<>(appProperties, widgetProperties,videoPlayer);
    }
}
