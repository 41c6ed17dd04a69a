/*
 * Sends broadcasts as the push service would and checks that GeTuiReceiver acknowledges them and
 * passes their data to the page as document events; analytics logging is checked against the key
 * meta-data.
 */
package com.norremex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Page page = new Page(Page.start());

    /** The push service's broadcast, as GeTuiReceiver's intent filter takes it. */
    private static void push(Intent extras) {
        // The action carries the package name, and setPackage keeps the broadcast inside the app.
        RuntimeEnvironment.getApplication().sendBroadcast(
                extras.setAction("com.igexin.sdk.action.app.note.hushi").setPackage(Page.PKG));
    }

    /**
     * The first message logged under the tag, or null when there is none.
     */
    private static String log(String tag) {
        return ShadowLog.getLogsForTag(tag).isEmpty() ? null : ShadowLog.getLogsForTag(tag).get(0).msg;
    }

    @Test
    public void passThroughMessageIsAcknowledgedAndReachesThePage() {
        push(new Intent().putExtra("action", 10001).putExtra("taskid", "task1").putExtra("messageid", "msg1")
                .putExtra("payload", "你好".getBytes()));
        // Waits until the page is sent the getui_message event, then checks the decoded payload
        // and the task id in it.
        String event = page.js("cordova.fireDocumentEvent(\"getui_message\"");
        assertTrue(event.contains("\"payload\":\"你好\""));
        assertTrue(event.contains("\"taskid\":\"task1\""));
        assertEquals("feedback 90001 taskid=task1 messageid=msg1 sent", log("PushManager"));
    }

    @Test
    public void messageWithoutPayloadIsOnlyAcknowledged() {
        push(new Intent().putExtra("action", 10001).putExtra("taskid", "task2").putExtra("messageid", "msg2"));
        // The acknowledgment is logged even though no payload comes, while the page gets no event.
        assertTrue(Page.until(() -> log("PushManager") != null));
        assertNull(page.sent("getui_message"));
    }

    @Test
    public void clientIdReachesThePage() {
        push(new Intent().putExtra("action", 10002).putExtra("clientid", "cid1"));
        // The client id reaches the page as the token field.
        assertTrue(page.js("cordova.fireDocumentEvent(\"getui_register\"").contains("\"token\":\"cid1\""));
    }

    @Test
    public void analyticsStartOnlyWithAKey() {
        assertNull(log("UserAction"));
        Page.start("APPKEY_DENGTA", "test-key");
        // Only a start with APPKEY_DENGTA set logs under UserAction.
        assertNotNull(log("UserAction"));
    }
}
