/*
 * Extends the video player view with a MediaController that is created once media is prepared and
 * then bound to the player. When isVideoPlayer is false, the controller stays on screen until
 * showMediaController(false) sets mIsHiding, and the back key hides it and is forwarded to the
 * activity. When isVideoPlayer is true, the controller hides and handles keys in the usual way.
 */
package us.ixbebex.util.widget.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.MediaController;

public class VideoPlayerTileWidgetView extends VideoPlayerWidgetView {
    private MediaController mMediaController;
    /**
     * Set only by showMediaController; while it is false and isVideoPlayer is false, the
     * controller ignores hide calls.
     */
    private boolean mIsHiding = false;

    public VideoPlayerTileWidgetView(Context context) {
        super(context);
    }

    public VideoPlayerTileWidgetView(Context context,
                                     AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayerTileWidgetView(Context context,
                                     AttributeSet attrs,
                                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VideoPlayerTileWidgetView(View inflatedView) {
        super(inflatedView);
    }

    @Override
    public void onMediaPrepared(final boolean isVideoPlayer) {
        super.onMediaPrepared(isVideoPlayer);

        // Each onMediaPrepared call makes a new controller, which replaces the one in the field.
        mMediaController = new MediaController(getContext()) {
            @Override
            public void hide() {
                // avoid automatic hiding of media controller unless the user
                // asked us to hide it
                if (isVideoPlayer || mIsHiding) {
                    super.hide();
                }
            }

            @Override
            public boolean dispatchKeyEvent(final KeyEvent event) {
                if (!isVideoPlayer && !mIsHiding) {
                    // BACK hides the controller and is passed on to the activity; other keys are swallowed
                    if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        super.hide();
                        Context ctx = getContext();
                        if (ctx instanceof Activity) {
                            ((Activity) ctx).onBackPressed();
                        }
                    }
                } else {
                    // let the controller handle keys normally
                    super.dispatchKeyEvent(event);
                }
                // Returning true in every branch marks each key as consumed, including the
                // swallowed ones.
                return true;
            }
        };
        mPlayer.bindMediaController(mMediaController);
    }

    public void showMediaController(boolean showMediaController) {
        // The controller stays null until onMediaPrepared runs, so calls made before then do
        // nothing.
        if (mPlayer == null || mMediaController == null) {
            return;
        }
        if (showMediaController) {
            mIsHiding = false;
            mMediaController.show();
        } else {
            // The flag is set before hide is called so that the overridden hide lets the call
            // through.
            mIsHiding = true;
            mMediaController.hide();
        }
    }

    public int getCurrentPosition() {
        return getPlayer().getCurrentPosition();
    }
}
