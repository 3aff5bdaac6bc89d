/*
 * Exercises the recording screens in Robolectric with local app, AWS and stream servers, and a
 * back camera added before the dashboard starts. Recording must ask for permissions first; once
 * granted, VideoStreamActivity streams live under the incident guid, registers it with /stream,
 * lists it as pending, and its stopped recording lands in the S3 bucket before the journey's
 * answers become a queued report with a video. A stream that cannot start ends with
 * RESULT_STREAM_FAILED, after which the dashboard starts a download and a plain VideoActivity that
 * records at the current location. Other tests cover the test-recording notice, video length,
 * audio recorder and a refused recorder.
 */
package us.ixbebex.selmenex.rule.ui.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import us.ixbebex.selmenex.rule.Bystander;
import us.ixbebex.selmenex.rule.R;
import us.ixbebex.selmenex.rule.api.model.IncidentItemV2;
import us.ixbebex.selmenex.rule.api.model.IncidentItemsV2;
import us.ixbebex.selmenex.rule.common.AudioRecorder;
import us.ixbebex.selmenex.rule.common.CurrentIncident;
import us.ixbebex.selmenex.rule.services.DownloadStreamIntentService;
import us.ixbebex.selmenex.rule.services.StartRecordingIntentService;
import us.ixbebex.selmenex.server.AppServer;
import us.ixbebex.selmenex.server.AwsServer;
import us.ixbebex.selmenex.server.StreamServer;
import us.ixbebex.selmenex.start.Start;
import us.ixbebex.util.journey.activity.JourneyActivity;
import us.ixbebex.util.journey.fragment.JourneyFragment;

/** Record for a report, test a recording, stream (and its fallback). */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /**
     * Bucket the stream server's recorders write into; finished videos are read back from it with
     * aws.object.
     */
    private static final String VIDEOS = "selmenex-quadrant2-us-videos";

    private AppServer appServer;
    private StreamServer streamServer;
    private AwsServer aws;
    private Bystander bystander;

    @Before
    public void setUp() throws Exception {
        appServer = AppServer.start(0);
        aws = AwsServer.start();
        // The stream server gets the bucket's URL, so a finished recording is stored where
        // aws.object can read it.
        streamServer = StreamServer.start(0, System.getProperty(AwsServer.AWS_ENDPOINT_PROPERTY) + "/" + VIDEOS);
        Start.addBackCamera();
        // Built after the camera is added, so the dashboard starts with a back camera available.
        bystander = Robolectric.buildActivity(Bystander.class).setup().get();
    }

    @After
    public void tearDown() {
        appServer.stop();
        streamServer.stop();
    }

    @Test
    public void recordingAsksPermissionsFirstThenStreamsAndTheReportCarriesIt() throws Exception {
        ShadowActivity dashboard = shadowOf(bystander);
        bystander.clickHandler(bystander.findViewById(R.id.menu_record));
        // The request must name exactly Bystander.recordingPermissions, in the same order.
        assertArrayEquals(Bystander.recordingPermissions, dashboard.getLastRequestedPermission().requestedPermissions);
        answerPrompt(PackageManager.PERMISSION_DENIED);
        // After a denial no recording screen is started for a result.
        assertNull("denied: nothing records", dashboard.getNextStartedActivityForResult());

        bystander.clickHandler(bystander.findViewById(R.id.menu_record));
        // Granting in the shadow application first lets later permission checks pass; the prompt
        // is then answered with grants.
        shadowOf(bystander.getApplication()).grantPermissions(Bystander.recordingPermissions);
        answerPrompt(PackageManager.PERMISSION_GRANTED);
        Intent video = dashboard.getNextStartedActivityForResult().intent;
        assertEquals(VideoStreamActivity.class.getName(), video.getComponent().getClassName());
        final VideoStreamActivity recording = record(VideoStreamActivity.class, video);
        final String guid = CurrentIncident.getInstance().getGuid(recording);
        // Waits for the stream server to list the guid as live before checking the /stream request
        // and the recorder's file name.
        await(() -> streamServer.live().contains(guid));
        assertEquals(guid, appServer.received("/stream").get(0).get("guid"));
        assertEquals(guid + ".mp4", streamServer.recorders().get(guid));
        // pendingVideos returns the stored string, so contains checks that the guid appears in it.
        assertTrue(pendingVideos().contains(guid));

        stop(recording);
        assertEquals(Activity.RESULT_OK, shadowOf(recording).getResultCode());
        // The upload is checked by polling the bucket for guid.mp4 through await.
        await(() -> aws.object(VIDEOS, guid + ".mp4") != null);

        // Feeding the result back to the dashboard makes it open the journey, whose answers then
        // become the queued report.
        dashboard.receiveResult(video, Activity.RESULT_OK, null);
        Intent journey = dashboard.getNextStartedActivityForResult().intent;
        assertEquals(JourneyActivity.class.getName(), journey.getComponent().getClassName());
        dashboard.receiveResult(journey, Activity.RESULT_OK, answers("incident_description", "stopped"));
        await(() -> !IncidentItemsV2.load(bystander).getIncidentItems().isEmpty());
        IncidentItemV2 report = IncidentItemsV2.load(bystander).getIncidentItems().get(0);
        assertEquals(guid, report.getGuid());
        assertEquals(1, report.getHasVideo());
        assertTrue(report.getDeleteVideoAfterSend());
        assertEquals("stopped", report.getReport().get("incident_description"));
    }

    @Test
    public void testRecordingShowsTheTestCompleteNotice() {
        shadowOf(bystander.getApplication()).grantPermissions(Bystander.recordingPermissions);
        bystander.clickHandler(bystander.findViewById(R.id.menu_test));
        Intent test = shadowOf(bystander).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), test.getComponent().getClassName());
        VideoActivity recording = record(VideoActivity.class, test);

        stop(recording);
        NotificationManager notifications = (NotificationManager) bystander.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(bystander.getString(R.string.notification_video_test_ticker),
                notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A test recording must leave the current incident without a video.
        assertEquals(0, CurrentIncident.getInstance().toIncidentItem(bystander).getHasVideo());
    }

    @Test
    public void failedStreamReturns17AndAPlainRecordingFollowsWhereTheDeviceIs() throws Exception {
        // Stopping the stream server before recording makes the stream fail.
        streamServer.stop();
        shadowOf(bystander.getApplication()).grantPermissions(Bystander.recordingPermissions);
        ShadowActivity dashboard = shadowOf(bystander);
        bystander.clickHandler(bystander.findViewById(R.id.menu_record));
        Intent video = dashboard.getNextStartedActivityForResult().intent;
        final VideoStreamActivity streaming = record(VideoStreamActivity.class, video);
        // Waits until the screen finishes by itself after the failure.
        await(streaming::isFinishing);
        assertEquals(VideoStreamAbstract.RESULT_STREAM_FAILED, shadowOf(streaming).getResultCode());

        // Cleared so the next started service read below is the one the failed result triggers.
        shadowOf(bystander.getApplication()).clearStartedServices();
        dashboard.receiveResult(video, VideoStreamAbstract.RESULT_STREAM_FAILED, null);
        assertEquals(DownloadStreamIntentService.class.getName(),
                shadowOf(bystander.getApplication()).getNextStartedService().getComponent().getClassName());
        Intent plain = dashboard.getNextStartedActivityForResult().intent;
        assertEquals(VideoActivity.class.getName(), plain.getComponent().getClassName());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.25);
        here.setLongitude(-95.93);
        // The fix is set before the plain recording starts, so the incident takes its latitude
        // from it.
        shadowOf((LocationManager) bystander.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Cleared again so StartRecordingIntentService is the first service the recording starts.
        shadowOf(bystander.getApplication()).clearStartedServices();
        VideoActivity recording = record(VideoActivity.class, plain);
        assertEquals(41.25, CurrentIncident.getInstance().getLatitude(), 0);
        assertEquals(StartRecordingIntentService.class.getName(),
                shadowOf(bystander.getApplication()).getNextStartedService().getComponent().getClassName());
        stop(recording);
        assertEquals(Activity.RESULT_OK, shadowOf(recording).getResultCode());
        assertEquals(1, CurrentIncident.getInstance().toIncidentItem(recording).getHasVideo());
    }

    /** A recording's length outlives a restart of the app. */
    @Test
    public void theVideoLengthOutlivesARestart() {
        CurrentIncident incident = CurrentIncident.getInstance();
        incident.setVideoLength(bystander, 12);
        // init after setVideoLength reloads the incident; the length must come back from storage.
        incident.init(bystander);
        assertEquals(12, incident.toIncidentItem(bystander).getVideoLength());
    }

    /** The audio recorder stops only what it started. */
    @Test
    public void theAudioRecorderStopsOnlyWhatItStarted() {
        AudioRecorder audio = new AudioRecorder(bystander);
        // Turning off before anything was turned on must not throw.
        audio.turnOff();
        audio.turnOn();
        // Reads the recorder through its field name mRecorder, so renaming that field breaks this
        // test.
        MediaRecorder recording = ReflectionHelpers.getField(audio, "mRecorder");
        audio.turnOff();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recording).getState());
    }

    @Test
    public void aRecorderTheStreamingServerRefusesFailsTheStreamBeforeItsBroadcast() throws Exception {
        // The stream server property now names the app server, which receives the recorder request
        // instead.
        System.setProperty(StreamServer.STREAM_SERVER_PROPERTY, appServer.url());
        shadowOf(bystander.getApplication()).grantPermissions(Bystander.recordingPermissions);
        bystander.clickHandler(bystander.findViewById(R.id.menu_record));
        final VideoStreamActivity streaming = record(VideoStreamActivity.class, shadowOf(bystander).getNextStartedActivityForResult().intent);
        await(streaming::isFinishing);
        assertEquals(VideoStreamAbstract.RESULT_STREAM_FAILED, shadowOf(streaming).getResultCode());
        // No /live/guid request may reach the app server once the stream has failed.
        assertTrue(appServer.received("/live/" + CurrentIncident.getInstance().getGuid(streaming)).isEmpty());
    }

    /** The system's prompt answers the dashboard: all allowed, or all denied. */
    private void answerPrompt(int answer) {
        // Takes the permission prompt the dashboard started and answers every requested name with
        // the same code.
        ShadowActivity.IntentForResult prompt = shadowOf(bystander).getNextStartedActivityForResult();
        String[] names = prompt.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] answers = new int[names.length];
        Arrays.fill(answers, answer);
        shadowOf(bystander).receiveResult(prompt.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, answers));
    }

    private <T extends VideoAbstract> T record(Class<T> screen, Intent intent) {
        T recording = Robolectric.buildActivity(screen, intent).setup().get();
        // The test calls surfaceCreated itself with the preview's holder, then idles the main
        // looper so work posted from it runs.
        recording.surfaceCreated(((SurfaceView) recording.findViewById(R.id.video_preview)).getHolder());
        shadowOf(Looper.getMainLooper()).idle();
        return recording;
    }

    private static void stop(VideoAbstract recording) {
        // Clicking the recording label stops the recording; the screen must be finishing
        // afterwards.
        recording.findViewById(R.id.video_recording_label).performClick();
        assertTrue(recording.isFinishing());
    }

    private String pendingVideos() {
        return bystander.getSharedPreferences("pendingVideos", 0).getString("pendingvideos", "");
    }

    /**
     * Builds a journey result with one page carrying a date and an answers bundle, keyed by the
     * enum names of JourneyFragment.Result.
     */
    private static Intent answers(String metaKey, String value) {
        Bundle answers = new Bundle();
        answers.putString(metaKey, value);
        Bundle page = new Bundle();
        page.putLong(JourneyFragment.Result.PathItem.date.name(), System.currentTimeMillis());
        page.putBundle(JourneyFragment.Result.PathItem.answers.name(), answers);
        ArrayList<Bundle> pathItems = new ArrayList<>();
        pathItems.add(page);
        return new Intent().putExtra(JourneyFragment.Result.pathItems.name(), pathItems);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 400 times, 25 ms apart (about ten seconds), idling the main looper each
        // time; the final assert fails the test if the condition is still false.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
