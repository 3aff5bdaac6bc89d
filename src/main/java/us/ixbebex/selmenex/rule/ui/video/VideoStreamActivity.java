package us.ixbebex.selmenex.rule.ui.video;

import com.wowza.gocoder.sdk.api.WZBroadcast;

import java.io.File;

import us.ixbebex.selmenex.rule.common.CurrentIncident;

/**
 * Streams the recording: the stream is opened on the app's server, then the streaming server's
 * recorder is made for it, then the camera records and is broadcast to the streaming server. Any
 * failure on the way returns RESULT_STREAM_FAILED, and the caller falls back to a plain recording.
 */
public class VideoStreamActivity extends VideoStreamAbstract {

    private final WZBroadcast mBroadcast = new WZBroadcast();

    @Override
    protected void onSurfaceReady() {
        createStream(new Runnable() {
            @Override
            public void run() {
                createStreamWithoutApi(new Runnable() {
                    @Override
                    public void run() {
                        startBroadcast();
                    }
                });
            }
        });
    }

    private void startBroadcast() {
        if (isFinishing()) {
            return;
        }
        startRecording();
        if (isFinishing()) {
            return;
        }
        mBroadcast.startBroadcast(streamServer(), "live", mIncidentId, new WZBroadcast.StatusCallback() {
            @Override
            public void onError(Exception e) {
                if (!isFinishing()) {
                    handleError(e);
                }
            }
        });
    }

    @Override
    protected void stop() {
        super.stop();
        mBroadcast.endBroadcast(new File(CurrentIncident.getInstance().getFilename(this)));
    }
}
