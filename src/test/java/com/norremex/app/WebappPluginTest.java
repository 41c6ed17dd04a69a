/*
 * Drives the WebappPlugin actions through Page.exec on a running WebAppActivity: opening child
 * pages, passing results back to the opener, and working the title bar, buttons, share dialog and
 * web view history. Robolectric records started intents without launching them, so each child is
 * built from the intent its opener started. Callback results are read with Page.answer on the call
 * string that exec returned. Events are checked by finding their cordova.fireDocumentEvent script
 * through Page.js.
 */
package com.norremex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebappPluginTest {
    /**
     * Child page options: both buttons shown with the share icon. The tests check that url, title,
     * buttons and icon each take effect.
     */
    private static final String CHILD = "{\"url\":\"https://example.invalid/child\",\"title\":\"子页\","
            + "\"backButtonVisible\":true,\"funcButtonVisible\":true,\"funcButtonIcon\":\"FNBTNICON_SHARE\"}";

    /**
     * A fresh start page for each test, since JUnit makes one instance per test method.
     */
    private final Page main = new Page(Page.start());

    /** Opens a child page through the action; returns its controller, the opening intent in its intent. */
    private ActivityController<WebAppActivity> open(Page opener, String action) {
        opener.exec("WebappPlugin", action, "[" + CHILD + "]");
        Intent intent = shadowOf(opener.activity).getNextStartedActivity();
        assertEquals(WebAppActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebAppActivity.class, intent).setup();
    }

    private static String title(WebAppActivity activity) {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    private static int visibility(WebAppActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void openShowsTheChildPageWithItsTitleBar() {
        WebAppActivity child = open(main, "Open").get();
        // getLastLoadedUrl shows the child's web view loaded the url from the options.
        assertEquals("https://example.invalid/child", shadowOf(Page.webView(child)).getLastLoadedUrl());
        assertEquals("子页", title(child));
        assertEquals(View.VISIBLE, visibility(child, R.id.leftbtn));
        assertEquals(View.VISIBLE, visibility(child, R.id.rightbtn));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, child.getRequestedOrientation());
    }

    @Test
    public void openWithoutUrlAlertsAndItsButtonCloses() {
        // With no options the child is still started. It shows its alert during setup and finishes
        // only once OK is pressed.
        main.exec("WebappPlugin", "Open", "[]");
        WebAppActivity child = Robolectric.buildActivity(WebAppActivity.class,
                shadowOf(main.activity).getNextStartedActivity()).setup().get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Url 未设置", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Page.until(child::isFinishing));
    }

    /** The child sets a result; it reaches the opener's pending OpenForResult callback. */
    private String resultOf(String action, String args) {
        String call = main.exec("WebappPlugin", "OpenForResult", "[" + CHILD + "]");
        Intent request = shadowOf(main.activity).getNextStartedActivity();
        WebAppActivity child = Robolectric.buildActivity(WebAppActivity.class, request).setup().get();
        new Page(child).exec("WebappPlugin", action, args);
        assertTrue(Page.until(child::isFinishing));
        shadowOf(main.activity).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        return main.answer(call);
    }

    @Test
    public void openForResultAnswersTheChildsSetResult() {
        // The expected answers trace the mapping. Code 0 gives S with the data. A non-zero code
        // such as [2,"fail"] gives F with no data field. A lone non-number argument gives code -1,
        // status error and the raw argument array as a string. Close without a result gives code
        // -1 with empty data.
        assertEquals("S {\"code\":0,\"status\":\"ok\",\"data\":{\"id\":3}}", resultOf("SetResult", "[0,\"ok\",{\"id\":3}]"));
        assertEquals("F {\"code\":2,\"status\":\"fail\"}", resultOf("SetResult", "[2,\"fail\"]"));
        assertEquals("F {\"code\":-1,\"status\":\"error\",\"data\":\"[\\\"oops\\\"]\"}", resultOf("SetResult", "[\"oops\"]"));
        assertEquals("F {\"code\":-1,\"status\":\"error\",\"data\":\"\"}", resultOf("Close", "[]"));
    }

    @Test
    public void resultWithNoPendingCallbackIsAResultEvent() {
        // The opener is a child page that is recreated while its own child is open.
        ActivityController<WebAppActivity> opener = open(main, "Open");
        Page page = new Page(opener.get());
        page.exec("WebappPlugin", "OpenForResult", "[" + CHILD + "]");
        Intent request = shadowOf(opener.get()).getNextStartedActivity();
        // Recreating replaces the opener with a new instance. The result below therefore reaches a
        // page with no pending OpenForResult callback.
        opener.recreate();
        Page recreated = new Page(opener.get());
        // The extra holds the same array form that SetResult takes.
        Intent result = new Intent().putExtra("WebappActivityResult", "[0,\"ok\",5]");
        shadowOf(opener.get()).receiveResult(request, WebAppActivity.RESULT_OK, result);
        assertNotNull(recreated.js("cordova.fireDocumentEvent(\"result\", {\"data\":{\"code\":0,\"status\":\"ok\",\"data\":5}})"));
    }

    @Test
    public void closeFinishesWithoutAResult() {
        WebAppActivity child = open(main, "Open").get();
        new Page(child).exec("WebappPlugin", "Close", "[]");
        assertTrue(Page.until(child::isFinishing));
        // A null result intent shows Close set no result.
        assertNull(shadowOf(child).getResultIntent());
    }

    @Test
    public void titleBarFollowsThePage() {
        // The start page's title bar is hidden until the page shows it.
        main.exec("WebappPlugin", "UpdateTitle",
                "[{\"title\":\"首页\",\"titleBarVisible\":true,\"funcButtonVisible\":true,\"funcButtonIcon\":\"FNBTNICON_SEARCH\"}]");
        WebAppActivity activity = (WebAppActivity) main.activity;
        assertEquals(View.VISIBLE, visibility(activity, R.id.titlebar_root));
        assertEquals("首页", title(activity));
        assertEquals(View.VISIBLE, visibility(activity, R.id.rightbtn));

        main.exec("WebappPlugin", "SetTitleText", "[\"标题\"]");
        // Concatenating the int literal writes it as signed decimal. 0xff112233 is 4279312947
        // unsigned, minus 2^32 gives the argument [-15654349].
        main.exec("WebappPlugin", "SetTitleTextColor", "[" + 0xff112233 + "]");
        main.exec("WebappPlugin", "SetTitleBackgroundColor", "[" + 0xff445566 + "]");
        assertEquals("标题", title(activity));
        assertEquals(0xff112233, ((TextView) activity.findViewById(R.id.title)).getCurrentTextColor());
        assertEquals(0xff445566, ((ColorDrawable) activity.findViewById(R.id.titlebar_root).getBackground()).getColor());
        main.exec("WebappPlugin", "HideTitle", "[]");
        assertEquals(View.GONE, visibility(activity, R.id.titlebar_root));
        main.exec("WebappPlugin", "ShowTitle", "[]");
        assertEquals(View.VISIBLE, visibility(activity, R.id.titlebar_root));
        // Only funcButtonVisible is given; the assertion covers just that field.
        main.exec("WebappPlugin", "UpdateTitle", "[{\"funcButtonVisible\":false}]");
        assertEquals(View.GONE, visibility(activity, R.id.rightbtn));
    }

    @Test
    public void backButtonGoesBackInHistoryElseFinishes() {
        main.exec("WebappPlugin", "ShowTitle", "[]");
        main.exec("WebappPlugin", "ShowBackButton", "[]");
        // With history present, the click goes back instead of finishing.
        shadowOf(main.webView).setCanGoBack(true);
        main.activity.findViewById(R.id.leftbtn).performClick();
        assertEquals(1, shadowOf(main.webView).getGoBackInvocations());

        WebAppActivity child = open(main, "Open").get();
        Page page = new Page(child);
        page.exec("WebappPlugin", "HideBackButton", "[]");
        // Hiding the back button leaves it INVISIBLE, keeping its space, while HideTitle above
        // makes the bar GONE.
        assertEquals(View.INVISIBLE, visibility(child, R.id.leftbtn));
        page.exec("WebappPlugin", "ShowBackButton", "[]");
        assertEquals(View.VISIBLE, visibility(child, R.id.leftbtn));

        shadowOf(page.webView).setCanGoBack(true);
        child.findViewById(R.id.leftbtn).performClick();
        page.exec("WebappPlugin", "GoBack", "[]");
        // One goBack from the click and one from the GoBack action.
        assertEquals(2, shadowOf(page.webView).getGoBackInvocations());
        assertFalse(child.isFinishing());
        // With no history left, the same click finishes the child.
        shadowOf(page.webView).setCanGoBack(false);
        child.findViewById(R.id.leftbtn).performClick();
        assertTrue(child.isFinishing());
    }

    @Test
    public void overriddenBackButtonIsABackbuttonEvent() {
        WebAppActivity child = open(main, "Open").get();
        Page page = new Page(child);
        // Once the page overrides the back button, the click only fires the backbutton event and
        // the child stays.
        page.exec("AppHelper", "setOverrideBackButton", "[true]");
        child.findViewById(R.id.leftbtn).performClick();
        assertNotNull(page.js("cordova.fireDocumentEvent(\"backbutton\", null)"));
        assertFalse(child.isFinishing());
    }

    @Test
    public void funcButtonIconsAreFoundByNameAndItsTapFiresTheIconsEvent() {
        assertEquals("S [\"FNBTNICON_HOME\",\"FNBTNICON_SHOPCART\",\"FNBTNICON_DOWN\",\"FNBTNICON_NOTE\","
                + "\"FNBTNICON_REFRESH\",\"FNBTNICON_SEARCH\",\"FNBTNICON_SETTING\",\"FNBTNICON_SHARE\","
                + "\"FNBTNICON_TAG\",\"FNBTNICON_GIFT\",\"FNBTNICON_TREND\"]",
                main.answer(main.exec("WebappPlugin", "GetAllFuncButtonIcon", "[]")));
        // The lookup ignores case. FNBTNICON_SHARE is eighth in the list above, so its zero-based
        // ID is 7.
        assertEquals("S n7", main.answer(main.exec("WebappPlugin", "GetFuncButtonIconID", "[\"fnbtnicon_Share\"]")));
        assertEquals("F sNot Found", main.answer(main.exec("WebappPlugin", "GetFuncButtonIconID", "[\"MORE\"]")));
        // The eleven icons have IDs 0 to 10, so 11 fails.
        assertEquals("F n1", main.answer(main.exec("WebappPlugin", "SetFuncButtonIcon", "[11]")));
        main.exec("WebappPlugin", "ShowTitle", "[]");
        main.exec("WebappPlugin", "ShowFuncButton", "[]");
        main.activity.findViewById(R.id.rightbtn).performClick();
        // The start page's function button fires the event named after icon 0, FNBTNICON_HOME.
        assertNotNull(main.js("cordova.fireDocumentEvent(\"FNBTNICON_HOME\", {})"));

        WebAppActivity child = open(main, "Open").get();
        Page page = new Page(child);
        page.exec("WebappPlugin", "HideFuncButton", "[]");
        assertEquals(View.INVISIBLE, visibility(child, R.id.rightbtn));
        page.exec("WebappPlugin", "ShowFuncButton", "[]");
        assertEquals(View.VISIBLE, visibility(child, R.id.rightbtn));
        child.findViewById(R.id.rightbtn).performClick();
        assertNotNull(page.js("cordova.fireDocumentEvent(\"FNBTNICON_SHARE\", {})"));
        // ID 10 is the last icon, FNBTNICON_TREND, which the next tap fires.
        assertEquals("S sOK", page.answer(page.exec("WebappPlugin", "SetFuncButtonIcon", "[10]")));
        child.findViewById(R.id.rightbtn).performClick();
        assertNotNull(page.js("cordova.fireDocumentEvent(\"FNBTNICON_TREND\", {})"));
    }

    @Test
    public void shareDialogAnswersTheChosenTargetOrCancel() {
        // The first four views each answer their share target. The fifth, relativeLayout1, answers
        // failure as a cancel. Every choice closes the dialog, so each round opens and reads a new
        // one.
        int[] icons = {R.id.wx, R.id.pyq, R.id.qq, R.id.kj, R.id.relativeLayout1};
        String[] answers = {"S swx_share_dialog", "S swxzone_share_dialog", "S sqq_share_dialog",
                "S sqzone_share_dialog", "F n1"};
        for (int i = 0; i < icons.length; i++) {
            String call = main.exec("WebappPlugin", "ShowShareDialog", "[]");
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(icons[i]).performClick();
            assertEquals(answers[i], main.answer(call));
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void resetHistoryAndClearCacheReachTheWebView() {
        Page page = new Page(open(main, "Open").get());
        page.exec("WebappPlugin", "ResetHistory", "[]");
        // The action names are used as the plugin spells them.
        page.exec("WebappPlugin", "ClearCahe", "[]");
        assertTrue(shadowOf(page.webView).wasClearHistoryCalled());
        assertTrue(shadowOf(page.webView).wasClearCacheCalled());
    }
}
