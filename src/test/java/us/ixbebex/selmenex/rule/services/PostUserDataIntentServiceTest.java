/*
 * Checks that PostUserDataIntentService stores the user-info form and posts it to the local app
 * server's /user endpoint only once. send stores the item and starts the service; start only
 * starts it, and the stored isUpdated flag decides whether a post is made. When the server is down
 * the flag stays false, and the next start sends the stored item.
 */
package us.ixbebex.selmenex.rule.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import us.ixbebex.selmenex.rule.api.model.UserInfoItem;
import us.ixbebex.selmenex.server.AppServer;

/** The user-info form's answers are stored and reach the server, once. */
@RunWith(RobolectricTestRunner.class)
public class PostUserDataIntentServiceTest {

    private AppServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start(0);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Takes the next started intent, checks it targets this service and calls onHandleIntent on
     * the created instance, so the work finishes on the test thread before the assertions.
     */
    private void runStartedService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PostUserDataIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(PostUserDataIntentService.class, started).create().get().onHandleIntent(started);
    }

    @Test
    public void userInfoReachesTheServerOnce() {
        UserInfoItem item = new UserInfoItem();
        item.setEmail("a@b.org");
        item.setPhoneNumber("5551234");
        item.setPostalCode("68508");
        PostUserDataIntentService.send(app, item);
        runStartedService();

        Map<String, String> sent = server.received("/user").get(0);
        assertEquals("a@b.org", sent.get("email"));
        assertEquals("5551234", sent.get("phone"));
        assertEquals("68508", sent.get("postal_code"));
        assertTrue(PostUserDataIntentService.load(app).isUpdated());

        // With isUpdated already true, a plain start must not post again, so the request count
        // stays at 1.
        PostUserDataIntentService.start(app);
        runStartedService();
        assertEquals(1, server.received("/user").size());
    }

    @Test
    public void unsentUserInfoIsSentOnTheNextStart() throws Exception {
        // With no server the post fails, and the flag must stay false so a later start retries.
        server.stop();
        // An empty UserInfoItem is enough here: the test checks delivery, not the fields.
        PostUserDataIntentService.send(app, new UserInfoItem());
        runStartedService();
        assertFalse(PostUserDataIntentService.load(app).isUpdated());

        server = AppServer.start(0);
        PostUserDataIntentService.start(app);
        runStartedService();
        assertEquals(1, server.received("/user").size());
        assertTrue(PostUserDataIntentService.load(app).isUpdated());
    }
}
