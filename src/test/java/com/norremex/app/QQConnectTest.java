/*
 * Drives QQConnectPlugin through the page bridge while standing in for QQ: each action that needs
 * QQ starts an intent to its package, and the test returns a result to the page activity as QQ
 * would. The plugin keeps openid and access_token in static fields, which outlive a page, so tests
 * clear them by reflection to act as a fresh process.
 */
package com.norremex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norremex.app.cordova_plugin.QQConnectPlugin;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QQConnectTest {
    /**
     * A canned successful login response, as QQ hands it back in the response extra.
     */
    private static final String LOGIN = "{\"ret\":0,\"openid\":\"OPENID1\",\"access_token\":\"TOKEN1\",\"expires_in\":7776000}";

    private final Page page = new Page(Page.start());
    /**
     * The last intent sent to QQ, kept so tests can read its extras.
     */
    private Intent toQQ;

    /** Calls the action; QQ, started for a result, answers with resultCode and data. */
    private String answeredByQQ(String action, String args, int resultCode, Intent data) {
        String call = page.exec("QQConnectPlugin", action, args);
        toQQ = shadowOf(page.activity).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", toQQ.getPackage());
        shadowOf(page.activity).receiveResult(toQQ, resultCode, data);
        return page.answer(call);
    }

    private static Intent error() {
        // QQ's error extras, which the plugin answers as code, message and detail.
        return new Intent().putExtra("error_code", -6).putExtra("error_msg", "拒绝").putExtra("error_detail", "d");
    }

    @Test
    public void loginKeepsTheSessionUntilLogout() throws Exception {
        // The first login answers QQ's response unchanged, as a JSON object with no s prefix.
        assertEquals("S " + LOGIN, answeredByQQ("Login", "[]", Activity.RESULT_OK, new Intent().putExtra("response", LOGIN)));

        // A second login answers from the kept session without starting QQ; substring(2) drops the
        // leading S and space.
        JSONObject session = new JSONObject(page.answer(page.exec("QQConnectPlugin", "Login", "[]")).substring(2));
        assertNull(shadowOf(page.activity).getNextStartedActivity());
        assertEquals("OPENID1", session.getString("openid"));
        assertEquals("TOKEN1", session.getString("access_token"));
        // expires_in is now later than the current time in milliseconds, so the 7776000 lifetime
        // was turned into an expiry time.
        assertTrue(session.getLong("expires_in") > System.currentTimeMillis());

        assertEquals("S sOK", page.answer(page.exec("QQConnectPlugin", "Logout", "[]")));
        // Logout clears the session, so the next login goes to QQ again, and a cancelled result
        // answers the string Cancel as an error.
        assertEquals("F sCancel", answeredByQQ("Login", "[]", Activity.RESULT_CANCELED, null));
    }

    @Test
    public void loginErrorAnswersCodeMessageAndDetail() {
        assertEquals("F s{\"code\":-6,\"message\":\"拒绝\",\"detail\":\"d\"}",
                answeredByQQ("Login", "[]", Activity.RESULT_OK, error()));
    }

    @Test
    public void shareToQQAndQZoneHandTheShareToQQAndAnswerItsResult() {
        assertEquals("S sOK", answeredByQQ("ShareToQQ",
                "[\"标题\",\"摘要\",\"https://example.invalid/a.png\",\"https://example.invalid/p\"]",
                Activity.RESULT_OK, new Intent().putExtra("response", "{\"ret\":0}")));
        Intent shared = toQQ;
        // ShareToQQ hands the title, summary, image and target url to QQ as string extras.
        assertEquals("标题", shared.getStringExtra("title"));
        assertEquals("摘要", shared.getStringExtra("summary"));
        assertEquals("https://example.invalid/a.png", shared.getStringExtra("imageUrl"));
        assertEquals("https://example.invalid/p", shared.getStringExtra("targetUrl"));

        String args = "[\"标题\",\"\",[\"https://example.invalid/a.png\",\"https://example.invalid/b.png\"],\"https://example.invalid/p\"]";
        assertEquals("F s{\"code\":-6,\"message\":\"拒绝\",\"detail\":\"d\"}",
                answeredByQQ("ShareToQZone", args, Activity.RESULT_OK, error()));
        // ShareToQZone passes an image array as a string list extra.
        assertEquals(Arrays.asList("https://example.invalid/a.png", "https://example.invalid/b.png"),
                toQQ.getStringArrayListExtra("imageUrl"));
        assertEquals("F sCancel", answeredByQQ("ShareToQZone", args, Activity.RESULT_CANCELED, null));
    }

    /** A new process: the plugin has no login of its own yet. */
    private static void newProcess() throws Exception {
        // Nulls the static session fields through reflection.
        for (String name : new String[] {"openid", "access_token"}) {
            Field field = QQConnectPlugin.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void apiCallsThatCannotReachQQAnswerError() throws Exception {
        newProcess();
        String params = "{\"openid\":\"${OPENID}\",\"access_token\":\"${ACCESS_TOKEN}\",\"oauth_consumer_key\":\"${APPID}\"}";
        // With no login, the API call answers an error carrying a string.
        assertTrue(page.answer(page.exec("QQConnectPlugin", "API", "[\"add_t\"," + params + "]")).startsWith("F s"));
        answeredByQQ("Login", "[]", Activity.RESULT_OK, new Intent().putExtra("response", LOGIN));
        // Even after a login, the user info and API calls answer errors, since they cannot reach
        // QQ here.
        assertTrue(page.answer(page.exec("QQConnectPlugin", "GetUserInfo", "[" + params + "]")).startsWith("F s"));
        assertTrue(page.answer(page.exec("QQConnectPlugin", "API", "[\"add_t\"," + params + "]")).startsWith("F s"));

        // After a restart, QQ's kept session answers Login.
        newProcess();
        page.answer(page.exec("QQConnectPlugin", "Login", "[]"));
        assertTrue(page.answer(page.exec("QQConnectPlugin", "GetUserInfo", "[" + params + "]")).startsWith("F s"));
    }
}
