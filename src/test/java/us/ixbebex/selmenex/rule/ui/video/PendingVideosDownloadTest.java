/*
 * Checks that DownloadStreamIntentService fetches videos still listed as pending in shared
 * preferences. Of two pending names, only one has an object in the local S3 bucket. The service is
 * run, each transfer it starts is run through TransferService, and the test waits until only the
 * other name remains pending and the downloaded file holds the stored bytes.
 */
package us.ixbebex.selmenex.rule.ui.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import us.ixbebex.selmenex.rule.Config;
import us.ixbebex.selmenex.rule.services.DownloadStreamIntentService;
import us.ixbebex.selmenex.server.AwsServer;

/** Streamed videos still pending are downloaded later; one not yet in storage stays pending. */
@RunWith(RobolectricTestRunner.class)
public class PendingVideosDownloadTest {

    @Test
    public void storedStreamsAreDownloadedAndLeaveThePendingList() throws Exception {
        AwsServer.start();
        byte[] video = {1, 2, 3, 4};
        put("streamed.mp4", video);
        Application app = RuntimeEnvironment.getApplication();
        // The pending list is one comma-separated string of names without the .mp4 suffix; commit
        // writes it before the service reads it.
        app.getSharedPreferences("pendingVideos", 0).edit().putString("pendingvideos", "streamed,still-streaming").commit();

        DownloadStreamIntentService.start(app);
        Robolectric.buildIntentService(DownloadStreamIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        // Each started intent is run as a TransferService command until the queue is empty.
        for (Intent transfer; (transfer = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(TransferService.class, transfer).create().startCommand(0, 1);
        }

        File downloaded = new File(Config.Video.getFilename("streamed"));
        // Polls up to 400 times, 25 ms apart, idling the main looper so callbacks posted there can
        // update the pending list.
        for (int i = 0; i < 400 && !"still-streaming".equals(pending(app)); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("still-streaming", pending(app));
        assertArrayEquals(video, Files.readAllBytes(downloaded.toPath()));
    }

    private static String pending(Application app) {
        return app.getSharedPreferences("pendingVideos", 0).getString("pendingvideos", "");
    }

    /** What the streaming server's recorder does with a finished stream. */
    private static void put(String key, byte[] content) throws Exception {
        // Puts the object straight into the bucket over HTTP at the endpoint AwsServer published
        // as a system property.
        URL url = new URL(System.getProperty(AwsServer.AWS_ENDPOINT_PROPERTY) + "/selmenex-quadrant2-us-videos/" + key);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(content);
        }
        // Reading the response code completes the request; anything but 200 fails the test before
        // the service runs.
        assertEquals(200, connection.getResponseCode());
    }
}
