/*
 * Records a video with the camera and MediaRecorder into the current incident's file
 * (Config.Video). A recording starts a new incident (videoReset) placed where the device is; when
 * it stops, its length and the video are added to the incident and the screen returns RESULT_OK.
 * The test recording ends with the test-complete notice instead. Tapping the label, back or
 * leaving the screen stops the recording.
 */
package us.ixbebex.selmenex.rule.ui.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import de.greenrobot.event.EventBus;

import us.ixbebex.selmenex.rule.Bystander;
import us.ixbebex.selmenex.rule.R;
import us.ixbebex.selmenex.rule.common.CurrentIncident;
import us.ixbebex.selmenex.rule.events.LocationVideoStartedEvent;
import us.ixbebex.selmenex.rule.services.StartRecordingIntentService;
import us.ixbebex.selmenex.shared.custom.CustomSettings;
import us.ixbebex.util.PermissionUtil;

public abstract class VideoAbstract extends Activity implements SurfaceHolder.Callback {

    private static final String TAG = VideoAbstract.class.getSimpleName();
    public static final int REQUEST_RECORDING_PERMISSIONS = 2;
    private static final String EXTRA_DELETE_AFTER_SEND = "deleteAfterSend";
    private static final String EXTRA_TEST = "test";

    private SurfaceHolder mHolder;
    private Camera mCamera;
    private MediaRecorder mRecorder;
    private long mStartTime;
    private boolean mTest;
    /** What doWithRecordingPermissions asked for, run when the prompt's answer allows it. */
    private static Runnable sAfterPermissions;

    /** The streaming screen when stream is true, else the plain recording. */
    public static Intent newIntent(Context context, boolean stream, boolean deleteVideoAfterSend) {
        return new Intent(context, stream ? VideoStreamActivity.class : VideoActivity.class)
                .putExtra(EXTRA_DELETE_AFTER_SEND, deleteVideoAfterSend);
    }

    public static Intent newTestIntent(Context context) {
        return new Intent(context, VideoActivity.class).putExtra(EXTRA_TEST, true);
    }

    /** Runs at once when camera, microphone and storage are granted, else asks for them. */
    public static void doWithRecordingPermissions(Activity activity, Runnable runnable) {
        sAfterPermissions = runnable;
        PermissionUtil.doWithPermissions(Bystander.recordingPermissions, REQUEST_RECORDING_PERMISSIONS,
                activity.getString(R.string.video_permission_rationale), activity, null, runnable);
    }

    /** The answer to the prompt of doWithRecordingPermissions, which its activity hands on. */
    public static void onRecordingPermissionsResult(String[] permissions, int[] grantResults) {
        PermissionUtil.onRequestPermissionsResult(permissions, grantResults, sAfterPermissions, null);
        sAfterPermissions = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mTest = getIntent().getBooleanExtra(EXTRA_TEST, false);
        findViewById(R.id.video_recording_label).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stop();
            }
        });
        ((SurfaceView) findViewById(R.id.video_preview)).getHolder().addCallback(this);
        if (savedInstanceState == null) {
            CurrentIncident.getInstance().videoReset(this);
            Location location = lastKnownLocation();
            if (!mTest && location != null) {
                CurrentIncident.getInstance().setIncidentLocation(this, location, true);
                StartRecordingIntentService.start(this, location);
            }
            if (!mTest) {
                EventBus.getDefault().post(new LocationVideoStartedEvent());
            }
        }
    }

    private Location lastKnownLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return location != null ? location : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        onSurfaceReady();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /** The preview can be shown: the plain recording starts at once. */
    protected void onSurfaceReady() {
        startRecording();
    }

    protected void startRecording() {
        try {
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(mHolder);
            mCamera.unlock();
            mRecorder = new MediaRecorder();
            mRecorder.setCamera(mCamera);
            mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mRecorder.setProfile(CamcorderProfile.get(CustomSettings.getVideoQuality(this)));
            mRecorder.setOutputFile(CurrentIncident.getInstance().getFilename(this));
            mRecorder.setPreviewDisplay(mHolder.getSurface());
            mRecorder.prepare();
            mRecorder.start();
            mStartTime = System.currentTimeMillis();
        } catch (Exception e) {
            Log.e(TAG, "recording could not start", e);
            release();
            finish();
        }
    }

    /** Ends the recording and hands it to the incident, or to the test-complete notice. */
    protected void stop() {
        if (mRecorder == null) {
            finish();
            return;
        }
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "recording stopped without data", e);
        }
        release();
        if (mTest) {
            CurrentIncident.showTestVideoComplete(this);
        } else {
            CurrentIncident.getInstance().setVideoLength(this, (System.currentTimeMillis() - mStartTime) / 1000L);
            CurrentIncident.getInstance().addVideo(this, getIntent().getBooleanExtra(EXTRA_DELETE_AFTER_SEND, false));
        }
        setResult(RESULT_OK);
        finish();
    }

    private void release() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        if (mCamera != null) {
            mCamera.lock();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onBackPressed() {
        stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!isFinishing()) {
            stop();
        }
    }

    @Override
    protected void onDestroy() {
        release();
        super.onDestroy();
    }
}
