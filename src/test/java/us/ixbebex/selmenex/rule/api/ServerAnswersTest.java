package us.ixbebex.selmenex.rule.api;

import static org.junit.Assert.assertEquals;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.ixbebex.selmenex.rule.api.helper.RetrofitHelper;
import us.ixbebex.selmenex.server.AppServer;
import us.ixbebex.selmenex.shared.util.RestUtils;

/** The server side of the reviewer PIN check (job 5). */
@RunWith(RobolectricTestRunner.class)
public class ServerAnswersTest {

    private AppServer server;
    private BystanderApiV2 api;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start(0);
        api = new RetrofitHelper().getRestAdapter().create(BystanderApiV2.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void reviewerPinIsChecked() {
        server.addReviewer("5551234", "4321");
        assertEquals(1, RestUtils.getResponseStatus(api.validateReviewer("5551234", "4321")).getStatus());
        assertEquals(0, RestUtils.getResponseStatus(api.validateReviewer("5551234", "0000")).getStatus());
    }
}
