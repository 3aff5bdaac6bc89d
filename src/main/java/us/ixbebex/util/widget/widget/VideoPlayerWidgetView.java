/*
 * Shows a video or audio clip with a title, subtitle and caption, playing it through one of two
 * Player strategies that initialize picks. VideoPlayer drives the VideoView from the layout.
 * AudioPlayer drives a MediaPlayer subclass that can also serve as a MediaController's control.
 * bindViews finds the child views and registers an attach-state listener, and initialize must run
 * before the play controls are used, because mPlayer is set only there. Both back ends report
 * readiness through the shared mOnPreparedListener, which hides the spinner, sizes the video
 * container and then either starts playback or seeks to the start.
 */
package us.ixbebex.util.widget.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.IOException;

import us.ixbebex.util.widget.R;
import us.ixbebex.util.widget.widget.behavior._PlayerView;

@SuppressWarnings("unused")
public abstract class VideoPlayerWidgetView extends _PlayerView {
    /*******************
     * STATIC CONSTANTS
     *******************/
    @SuppressWarnings("WeakerAccess")
    public static final int UPDATE_PROGRESS_FREQUENCY = 10;

    /*****************
     * INNER CLASSES
     *****************/
    protected interface Player {
        /**
         * The two back ends share this surface, so the view's own methods call mPlayer without
         * checking which kind initialize chose; positions and durations are in milliseconds, as
         * the Android players report them.
         */
        int getCurrentPosition();
        int getDuration();
        void pause();
        void start();
        boolean isPlaying();
        void setUrl(String url);
        void seekTo(int position);
        void bindMediaController(MediaController mediaController);
        void unbindMediaController(MediaController mediaController);
        /**
         * Called from the view's detach listener, and each implementation decides how much it
         * tears down.
         */
        void onDetached();
    }

    /**
     * Forwards each call to vVideo, so it works only after bindViews has found the VideoView.
     */
    private class VideoPlayer implements Player {
        @Override
        public void bindMediaController(MediaController mediaController) {
            vVideo.setMediaController(mediaController);
        }

        @Override
        public void unbindMediaController(MediaController mediaController) {
            // Passing null clears whatever controller the VideoView holds, whichever controller is
            // given as the argument.
            vVideo.setMediaController(null);
        }

        @Override
        public void pause() {
            vVideo.pause();
        }

        @Override
        public void start() {
            vVideo.start();
        }

        @Override
        public boolean isPlaying() {
            // The null check lets isPlaying be asked before bindViews has set vVideo, and it then
            // reports false.
            return vVideo != null && vVideo.isPlaying();
        }

        @Override
        public void setUrl(String url) {
            // Giving the VideoView a URI starts preparation, and readiness comes back through the
            // listener that initialize sets before this call.
            Uri uri = Uri.parse(url);
            vVideo.setVideoURI(uri);
            vVideo.requestFocus();
        }

        @Override
        public int getCurrentPosition() {
            return vVideo.getCurrentPosition();
        }

        @Override
        public int getDuration() {
            return vVideo.getDuration();
        }

        @Override
        public void seekTo(int position) {
            vVideo.seekTo(position);
        }

        @Override
        public void onDetached() {
            // This only pauses and keeps the VideoView's state, while AudioPlayer releases its
            // player on detach.
            if (isPlaying()) {
                pause();
            }
        }
    }

    /**
     * Forwards to mAudioPlayer, which is null from onDetached until the attach listener rebuilds
     * it.
     */
    public class AudioPlayer implements Player {
        @Override
        public void pause() {
            mAudioPlayer.pause();
        }

        @Override
        public void start() {
            mAudioPlayer.start();
        }

        @Override
        public boolean isPlaying() {
            return mAudioPlayer.isPlaying();
        }

        @Override
        public void setUrl(String url) {
            try {
                // prepareAsync returns at once, and onPrepared arrives later through
                // mOnPreparedListener, which has to be set on mAudioPlayer already.
                mAudioPlayer.setDataSource(url);
                mAudioPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                vLoading.setVisibility(GONE); // nothing will be prepared
            }
        }

        @Override
        public int getCurrentPosition() {
            return mAudioPlayer.getCurrentPosition();
        }

        @Override
        public int getDuration() {
            return mAudioPlayer.getDuration();
        }

        @Override
        public void seekTo(int position) {
            mAudioPlayer.seekTo(position);
        }

        @Override
        public void bindMediaController(MediaController mediaController) {
            // mAudioPlayer is a MyAudioPlayer, so it can act as the controller's
            // MediaPlayerControl; show(0) keeps the controller visible with no timeout.
            mediaController.setMediaPlayer(mAudioPlayer);
            mediaController.setAnchorView(VideoPlayerWidgetView.this);
            mediaController.setEnabled(true);
            mediaController.show(0);
        }

        @Override
        public void unbindMediaController(MediaController mediaController) {
            try {
                // Anchoring to a new detached View moves the controller off this widget, and a
                // NullPointerException raised here is swallowed, so unbinding never throws it.
                mediaController.setAnchorView(new View(mediaController.getContext()));
            } catch (NullPointerException e) {
                // Ignore
            }
        }

        @Override
        public void onDetached() {
            // stop is called only while playing, and release then frees the native player, after
            // which that object cannot be used again.
            if (isPlaying()) {
                mAudioPlayer.stop();
            }
            mAudioPlayer.release();
            mAudioPlayer = null; // made again when the view is attached again
        }
    }

    /**
     * MediaPlayer already has start, pause, seekTo, isPlaying, getDuration and getCurrentPosition,
     * so only the capability queries and the buffer level are added to make it a
     * MediaPlayerControl.
     */
    private static class MyAudioPlayer extends MediaPlayer implements MediaController.MediaPlayerControl {
        @Override
        public boolean canPause() {
            return true;
        }

        @Override
        public boolean canSeekBackward() {
            return true;
        }

        @Override
        public boolean canSeekForward() {
            return true;
        }

        @Override
        public int getBufferPercentage() {
            // Reports the whole clip as buffered, so the controller's secondary progress always
            // shows full.
            return 100;
        }
    }

    /*****************
     * INSTANCE DATA
     *****************/
    private MyAudioPlayer mAudioPlayer;
    /**
     * Kept so the attach listener can load the same source into a rebuilt audio player.
     */
    private String mUrl;
    /**
     * Set by initialize and read in onMediaPrepared to decide whether playback starts by itself.
     */
    private boolean mAutoStart;
    /**
     * Tracks window attachment, so a clip that finishes preparing while detached does not start by
     * itself.
     */
    private boolean mIsAttached;
    /**
     * Null until initialize picks a VideoPlayer or an AudioPlayer.
     */
    protected Player mPlayer;

    MediaPlayer.OnPreparedListener mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Both back ends share one listener, which tells them apart by the current mPlayer
            // type and not by the MediaPlayer argument.
            onMediaPrepared(mPlayer instanceof VideoPlayer);
        }
    };

    /***************
     * INNER WIDGETS
     ***************/
    private View v16x9;
    /**
     * Visible from initialize until preparation ends, or until an audio source fails to load.
     */
    private ProgressBar vLoading;

    @SuppressWarnings("WeakerAccess")
    protected VideoView vVideo;
    private ImageView vImage;
    private ViewGroup vVideoContainer;
    protected TextView vTitle;
    protected TextView vSubtitle;
    protected TextView vCaption;

    /******************
     * INITIALIZATIONS
     ******************/
    public VideoPlayerWidgetView(Context context) {
        super(context);
    }

    public VideoPlayerWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayerWidgetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VideoPlayerWidgetView(View view){
        super(view);
    }

    protected @LayoutRes int getLayoutResId() {
        return VideoPlayerWidgetBuilder.getDefaultLayoutResId();
    }

    @Override
    protected void bindViews() {
        // v16x9, vTitle and vSubtitle may be missing from a layout, which is why initialize checks
        // them for null.
        v16x9 = findViewById(R.id.widget_videoplayer_16_9_box);
        vLoading = (ProgressBar) findViewById(R.id.widget_videoplayer_loading);
        vVideo = (VideoView) findViewById(R.id.widget_videoplayer_video);
        vImage = (ImageView) findViewById(R.id.widget_videoplayer_image);
        vVideoContainer = (ViewGroup) findViewById(R.id.widget_videoplayer_container);
        vTitle = (TextView) findViewById(R.id.widget_videoplayer_title);
        vSubtitle = (TextView) findViewById(R.id.widget_videoplayer_subtitle);
        vCaption = (TextView) findViewById(R.id.widget_videoplayer_caption);

        // MULTIPLY with white leaves each color channel as it is, because each channel is
        // multiplied by 255/255.
        vLoading.getIndeterminateDrawable()
                .setColorFilter(ContextCompat.getColor(vLoading.getContext(), android.R.color.white), PorterDuff.Mode.MULTIPLY);
        vLoading.setVisibility(GONE);

        // Listeners are registered last, after all child views have been found.
        setupListeners();
    }

    protected void setupListeners() {
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                mIsAttached = true;
                // An audio player released on an earlier detach is rebuilt here and given mUrl
                // again; the first attach after initialize skips this step, because initialize
                // already created the player. The listener is set before setUrl so that the
                // prepared callback is not missed.
                if (mPlayer instanceof AudioPlayer && mAudioPlayer == null) {
                    mAudioPlayer = new MyAudioPlayer();
                    mAudioPlayer.setOnPreparedListener(mOnPreparedListener);
                    mPlayer.setUrl(mUrl);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Video is paused and audio is released before the attached flag is cleared.
                mPlayer.onDetached();
                mIsAttached = false;
            }
        });
    }

    /*******************************
     * PUBLIC ACCESSORS AND MUTATORS
     *******************************/
    public Player getMplayer() {
        // Returns the same object as getPlayer.
        return mPlayer;
    }

    @Override
    public boolean isPlaying() {
        // Delegates to whichever back end initialize chose.
        return mPlayer.isPlaying();
    }

    @Override
    public void setPlaying(boolean isPlaying) {
        if (isPlaying) {
            mPlayer.start();
        } else {
            mPlayer.pause();
        }
    }

    public ImageView getImageView() {
        return vImage;
    }

    /**
     * For video, the 1x1 container that initialize set grows to wrap the video. Playback starts
     * only if auto-start was asked for and the view is still attached; for example, with autoStart
     * true but the view detached, nothing starts and a video seeks to 1 ms instead.
     */
    public void onMediaPrepared(boolean isVideoPlayer) {
        if (isVideoPlayer) {
            setVideoContainerDimens(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        vLoading.setVisibility(GONE);
        if (mAutoStart && mIsAttached) {
            setPlaying(true);
        }
        else if (isVideoPlayer) {
            // Start at the beginning
            //noinspection MagicNumber
            mPlayer.seekTo(1);
        }
    }

    /**
     * Resets the widget for a new clip and returns this for chaining. A null caption leaves
     * vCaption's visibility and text as they were, so a caption from an earlier call stays shown.
     */
    public VideoPlayerWidgetView initialize(String url, String title, String subtitle, boolean isVideo, boolean autoStart, String caption) {
        mAutoStart = autoStart;
        mUrl = url;

        vLoading.setVisibility(VISIBLE);
        // Audio hides the VideoView, and the 16:9 box turns transparent instead of black.
        vVideo.setVisibility(isVideo ? VISIBLE : GONE);
        if (caption != null) {
            vCaption.setVisibility(VISIBLE);
            vCaption.setText(caption);
        }

        if (v16x9 != null) {
            v16x9.setBackgroundColor(ContextCompat.getColor(getContext(), isVideo ? android.R.color.black : android.R.color.transparent));
        }

        if (isVideo) {
            // Shrink the container until the video is prepared
            setVideoContainerDimens(1, 1);
        }

        if (vTitle != null) vTitle.setText(title);
        if (vSubtitle != null) vSubtitle.setText(subtitle);

        if (isVideo) {
            mPlayer = new VideoPlayer();
            vVideo.setOnPreparedListener(mOnPreparedListener);
        }
        else {
            mPlayer = new AudioPlayer();
            // A new MyAudioPlayer is made on each call, while the attach listener builds one only
            // when this field is null.
            mAudioPlayer = new MyAudioPlayer();
            mAudioPlayer.setOnPreparedListener(mOnPreparedListener);
        }

        // Prepare the player and the media after registering the onPreparedListener above!
        mPlayer.setUrl(url);

        return this;
    }

    private void setVideoContainerDimens(int width, int height) {
        // The existing LayoutParams are changed and set back, and setLayoutParams then asks for a
        // new layout pass.
        ViewGroup.LayoutParams lp = vVideoContainer.getLayoutParams();
        lp.width = width;
        lp.height = height;
        vVideoContainer.setLayoutParams(lp);
    }

    /**
     * The only accessor for mPlayer apart from getMplayer, and it returns null before initialize
     * has run.
     */
    public Player getPlayer() {
        return mPlayer;
    }
}
