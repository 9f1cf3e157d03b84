/*
 * Checks under Robolectric that the application singleton hands out its database helper and local
 * store, and that send(...) produces one log message containing all three arguments, read back
 * from ShadowLog.
 */
package com.solrivo.direct.videodownloaderfortwitter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

    @Test
    public void startsItsStoresAndLogsAnalyticsEvents() {
        MyApp app = MyApp.getInstance();
        assertNotNull(app.getDbHelper());
        assertNotNull(app.getLocalDB());

        app.send("download", "video", "ref42");

        // The match checks only that each argument appears, not their order or the log tag.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log ->
                log.msg.contains("download") && log.msg.contains("ref42") && log.msg.contains("video")));
    }
}
