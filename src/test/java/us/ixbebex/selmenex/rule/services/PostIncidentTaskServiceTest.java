/*
 * Checks the incident upload path: a finished report is written into CurrentIncident and handed to
 * PostIncidentTaskService.sync, and the scheduled task's start intent is then run by hand against
 * local app and AWS servers. A success stores the video bytes in the S3 video bucket as guid.mp4,
 * posts /incident with the answers, empties the IncidentItemsV2 queue and deletes the local file.
 * With https routed to a closed port the item stays queued and the task is started again, and a
 * restarted server then receives it. Another test sends a first report through the Report tile and
 * checks its fields.
 */
package us.ixbebex.selmenex.rule.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.ixbebex.selmenex.rule.UserSteps.launchAccepted;
import static us.ixbebex.selmenex.rule.UserSteps.sendReport;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.Callable;

import us.ixbebex.selmenex.rule.R;
import us.ixbebex.selmenex.rule.api.model.IncidentItemsV2;
import us.ixbebex.selmenex.rule.common.CurrentIncident;
import us.ixbebex.selmenex.server.AppServer;
import us.ixbebex.selmenex.server.AwsServer;

/** A finished report is queued, its video uploaded, its answers sent, and retried when sending fails. */
@RunWith(RobolectricTestRunner.class)
public class PostIncidentTaskServiceTest {

    /**
     * Written as the recording's contents; the uploaded S3 object must equal these bytes exactly.
     */
    private static final byte[] VIDEO = {0, 0, 0, 24, 'f', 't', 'y', 'p'};

    private Application app;
    private AppServer server;
    private AwsServer aws;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(0);
        aws = AwsServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clears the proxy settings that failedSendStaysQueuedAndIsRetried sets, so later tests in
        // the same JVM are not routed to the closed port.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls up to 400 times, 50 ms apart (about 20 seconds), then asserts once more so a
        // condition still false fails the test.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    /** The report journey has finished with a video and an answer; Bystander queues it. */
    private String finishReport() throws Exception {
        CurrentIncident incident = CurrentIncident.getInstance();
        incident.init(app);
        String guid = incident.getGuid(app);
        // The bytes must be on disk at the incident's filename before addVideo is called.
        try (FileOutputStream out = new FileOutputStream(incident.getFilename(app))) {
            out.write(VIDEO);
        }
        incident.addVideo(app, true);
        Bundle answers = new Bundle();
        answers.putString("incident_description", "stopped at a light");
        Bundle page = new Bundle();
        page.putBundle("answers", answers);
        ArrayList<Bundle> pathItems = new ArrayList<>();
        pathItems.add(page);
        // Mirrors a journey result: a pathItems list whose single page holds an answers bundle,
        // which the request later exposes as metadata[incident_description].
        incident.parseJourneyIntent(new Intent().putExtra("pathItems", pathItems), app);
        // Only queues the report; the send happens when the scheduled task is run below.
        PostIncidentTaskService.sync(incident.toIncidentItem(app), app);
        return guid;
    }

    /** Runs the task that GcmNetworkManager scheduled, as Play services would. */
    private void runScheduledTask() throws Exception {
        // Waits for a start intent to appear before taking it; the class check makes sure it is
        // this task and not another service.
        await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent task = shadowOf(app).getNextStartedService();
        assertEquals(PostIncidentTaskService.class.getName(), task.getComponent().getClassName());
        // startCommand with flags 0 and start id 1 runs the task as a started service would be.
        Robolectric.buildService(PostIncidentTaskService.class, task).create().startCommand(0, 1);
    }

    @Test
    public void reportIsSentWithItsVideoAndLeavesTheQueue() throws Exception {
        String guid = finishReport();
        runScheduledTask();
        await(() -> IncidentItemsV2.load(app).getIncidentItems().isEmpty());

        assertArrayEquals(VIDEO, aws.object(app.getString(R.string.app_s3_video_domain), guid + ".mp4"));
        Map<String, String> sent = server.received("/incident").get(0);
        assertEquals(guid, sent.get("guid"));
        assertEquals("1", sent.get("has_video"));
        assertEquals("stopped at a light", sent.get("metadata[incident_description]"));
        // The local recording is deleted once the send succeeds.
        assertFalse(new File(CurrentIncident.getInstance().getFilename(app)).exists());
    }

    /** The first report of a fresh install, from the Report tile, arrives with the answers, date, time and place. */
    @Test
    public void firstReportFromTheReportTileArrivesWithItsAnswers() throws Exception {
        sendReport(launchAccepted(), 0, "Two officers searched a man");
        Map<String, String> sent = server.received("/incident").get(0);
        assertEquals("0", sent.get("has_video"));
        assertEquals("B-1234", sent.get("metadata[officer_badge]"));
        assertEquals("Two officers searched a man", sent.get("metadata[description]"));
        assertEquals("Ann Lee", sent.get("metadata[contact_name]"));
        assertEquals("ann@example.org", sent.get("metadata[contact_email]"));
        assertEquals("5550100", sent.get("metadata[contact_phone]"));
        // Expected as the configured default latitude and longitude joined by a comma.
        assertEquals(app.getString(R.string.app_latitude) + "," + app.getString(R.string.app_longitude), sent.get("metadata[incident_location]"));
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 14);
        at.set(Calendar.MINUTE, 30);
        // Both sides are cut to whole minutes (milliseconds / 60000, seconds / 60), so the
        // calendar's leftover seconds do not matter: 14:30:45 today and an incident_time for
        // 14:30:00 today give the same minute.
        assertEquals(at.getTimeInMillis() / 60000, Long.parseLong(sent.get("incident_time")) / 60);
    }

    @Test
    public void failedSendStaysQueuedAndIsRetried() throws Exception {
        // The app server is down for the first attempt; a new one is started before the retry.
        server.stop();
        // the device is offline: the task's https probe goes to a closed local port, whatever this machine reaches
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", "" + closed.getLocalPort());
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
        String guid = finishReport();
        runScheduledTask();
        // the send fails, the item stays and the task is scheduled again
        await(() -> shadowOf(app).peekNextStartedService() != null);
        // The item still queued is the one just finished, identified by its guid.
        assertEquals(guid, IncidentItemsV2.load(app).getIncidentItems().get(0).getGuid());

        // The retried task must reach this new server and empty the queue.
        server = AppServer.start(0);
        runScheduledTask();
        await(() -> IncidentItemsV2.load(app).getIncidentItems().isEmpty());
        assertEquals(guid, server.received("/incident").get(0).get("guid"));
    }
}
