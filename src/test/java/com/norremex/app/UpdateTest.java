/*
 * Runs the app's update check against a MockWebServer and checks what each kind of answer leads
 * to. An update-info body makes MainActivity start UpdateActivity, which the tests build from the
 * captured intent. A prompt body makes MainActivity show an alert dialog. Any other body leads to
 * nothing. The outcome comes after start returns, so the helpers wait through Page.until rather
 * than read once.
 */
package com.norremex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * JUnit makes a new instance for each test, so each test has its own server, and stopServer
     * shuts it after every test, failing ones included.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws IOException {
        server.shutdown();
    }

    /** Starts the app with UPDATE_URL pointing at a server on this machine that answers body. */
    private MainActivity startWith(String body) {
        // A dispatcher, not queued responses, because the app asks more than once per start (the
        // count check below waits for two requests). Every request gets the same body whatever its
        // path.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(body);
            }
        });
        return Page.start("UPDATE_URL", server.url("/update.json").toString());
    }

    /**
     * The tests treat 1 as the installed version. info(1, 1) opens nothing, info(2, 1) is an
     * optional update, and info(3, 2), whose minVersionCode is above 1, is mandatory.
     */
    private static String info(int versionCode, int minVersionCode) {
        return "{\"versionName\":\"2.0\",\"versionCode\":" + versionCode + ",\"minVersionCode\":" + minVersionCode
                + ",\"updateLog\":\"修复问题\",\"updateDate\":\"2026-12-01\","
                + "\"installUrl\":\"https://example.invalid/app.apk\",\"packageSize\":1024}";
    }

    /**
     * The prompt shape uses lower-case keys. Against installed version 1, prompt(2) leaves only OK
     * and prompt(1) keeps cancel.
     */
    private static String prompt(int minversioncode) {
        return "{\"Jersey\":1,\"versionName\":\"2.0\",\"minversioncode\":" + minversioncode
                + ",\"updateOption\":true,\"changelog\":\"新版本\",\"downurl\":\"https://example.invalid/d.apk\"}";
    }

    /**
     * getNextStartedActivity removes the intent it returns, so the condition stores the one that
     * ended the wait. The one-slot array is needed because a lambda captures only effectively
     * final locals.
     */
    private static Intent nextStarted(Activity activity) {
        Intent[] started = new Intent[1];
        Page.until(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Building from the intent MainActivity started gives the activity its extras, and setup
     * carries it through resume before any view is read.
     */
    private UpdateActivity updateOpenedBy(MainActivity main) {
        Intent intent = nextStarted(main);
        assertEquals(UpdateActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
    }

    private static AlertDialog dialog() {
        assertTrue(Page.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerVersionOpensUpdateWhoseButtonOpensInstallUrlAndFinishes() {
        UpdateActivity update = updateOpenedBy(startWith(info(2, 1)));
        assertEquals("修复问题", ((TextView) update.findViewById(R.id.txt_updatelog)).getText().toString());
        update.findViewById(R.id.btn_update).performClick();
        Intent view = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.invalid/app.apk", view.getDataString());
        assertTrue(update.isFinishing());
    }

    /**
     * Both halves are sent because back handling starts tracking on the down event and acts on the
     * matching up event.
     */
    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void cancelOrBackFinishesAndBothAreBarredBelowMinVersionCode() {
        UpdateActivity optional = updateOpenedBy(startWith(info(2, 1)));
        optional.findViewById(R.id.btn_cancel).performClick();
        assertTrue(optional.isFinishing());
        UpdateActivity optionalAgain = updateOpenedBy(startWith(info(2, 1)));
        pressBack(optionalAgain);
        assertTrue(optionalAgain.isFinishing());

        UpdateActivity mandatory = updateOpenedBy(startWith(info(3, 2)));
        assertEquals(View.GONE, mandatory.findViewById(R.id.btn_cancel).getVisibility());
        pressBack(mandatory);
        assertFalse(mandatory.isFinishing());
    }

    @Test
    public void sameVersionOrAnAnswerThatIsNotUpdateInfoOpensNothing() {
        for (String body : new String[] {info(1, 1), "<html>not found</html>"}) {
            // Waits for two more requests, then half a second more for the answer to be handled.
            // Asserting at once would pass before the app had reacted.
            int served = server.getRequestCount() + 2;
            MainActivity main = startWith(body);
            assertTrue(Page.until(() -> server.getRequestCount() >= served));
            long settled = System.currentTimeMillis() + 500;
            Page.until(() -> System.currentTimeMillis() > settled);
            assertNull(shadowOf(main).getNextStartedActivity());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void promptBelowMinVersionHasOnlyOkWhichOpensDownurlAndFinishes() {
        MainActivity main = startWith(prompt(2));
        AlertDialog alert = dialog();
        assertEquals("新版本", shadowOf(alert).getMessage());
        assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("https://example.invalid/d.apk", nextStarted(main).getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void promptOfAnOptionalUpdateCanBeCancelled() {
        MainActivity main = startWith(prompt(1));
        AlertDialog alert = dialog();
        assertEquals("取消", alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Page.until(() -> !alert.isShowing()));
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void updateWithUnreadableInfoSaysSoAndFinishes() {
        Page.start();
        // An empty JSON object has none of the update fields. UpdateActivity alerts and finishes
        // during setup, so both are read without waiting.
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class,
                new Intent().putExtra("updateInfo", "{}")).setup().get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("升级信息丢失", shadowOf(alert).getMessage());
        assertTrue(update.isFinishing());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Page.until(() -> !alert.isShowing()));
    }
}
