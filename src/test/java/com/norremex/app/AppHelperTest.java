/*
 * Exercises the AppHelper plugin actions through the page bridge and checks their effects with
 * Robolectric: toasts, broadcasts, and the intents the page activity starts. Answers are compared
 * in the form Page.answer gives, S or F followed by the payload, where sOK is the string OK and n1
 * the number 1. Failure paths are forced by checkActivities(true), which makes the start of an
 * intent that no activity resolves throw instead of being recorded.
 */
package com.norremex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {
    /**
     * Each test starts the app afresh with no meta-data set.
     */
    private final Page page = new Page(Page.start());

    /**
     * Takes the next recorded intent off the queue, so each call sees a later start.
     */
    private Intent started() {
        return shadowOf(page.activity).getNextStartedActivity();
    }

    @Test
    public void toastIsShortForZeroElseLong() {
        page.exec("AppHelper", "Toast", "[\"已保存\",0]");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        // Duration 0 gives a short toast and 1 a long one.
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        page.exec("AppHelper", "Toast", "[\"已保存\",1]");
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void downloadFileViewsTheUrl() {
        page.exec("AppHelper", "DownloadFile", "[\"https://example.invalid/a.pdf\"]");
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.invalid/a.pdf", view.getDataString());
    }

    @Test
    public void createShortCutBroadcastsOnlyTheFirstTime() {
        // The first call installs the launcher shortcut by broadcast, and the newest broadcast is
        // the one checked.
        assertEquals("S sOK", page.answer(page.exec("AppHelper", "CreateShortCut", "[]")));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent shortcut = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("Hushi", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals(MainActivity.class.getName(),
                ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
        Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(RuntimeEnvironment.getApplication().getResources().getResourceName(R.mipmap.ic_launcher), icon.resourceName);

        // A second call is refused with error number 1.
        assertEquals("F n1", page.answer(page.exec("AppHelper", "CreateShortCut", "[]")));
    }

    @Test
    public void joinQQGroupStartsQQOrFailsWhenNothingCanOpenIt() {
        assertEquals("S sOK", page.answer(page.exec("AppHelper", "JoinQQGroup", "[\"abc\"]")));
        // The group key abc travels inside a percent-encoded url parameter of QQ's scheme.
        assertEquals("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Fk%3Dabc"
                + "%26from%3Dapp%26p%3Dandroid", started().getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With no activity able to open the link, the start throws and the call answers error 1.
        assertEquals("F n1", page.answer(page.exec("AppHelper", "JoinQQGroup", "[\"abc\"]")));
    }

    @Test
    public void backToHomeActivityStartsHome() {
        page.exec("AppHelper", "BackToHomeActivity", "[]");
        Intent home = started();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void startActivityStartsTheNamedActivity() {
        // The class name passed as the argument becomes the component of the started intent.
        assertEquals("S sOK", page.answer(page.exec("AppHelper", "StartActivity", "[\"com.norremex.app.UpdateActivity\"]")));
        assertEquals("com.norremex.app.UpdateActivity", started().getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals("F n1", page.answer(page.exec("AppHelper", "StartActivity", "[\"com.norremex.app.NoSuchActivity\"]")));
    }

    /**
     * Depth-first search from view for the first TextView whose text equals text, or null when
     * none matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void playVideoPlaysFromStartTimeAndAnswersWhereItStood() {
        // Starts the player for a result, with one episode and a start time of 30.
        String call = page.exec("AppHelper", "PlayVideo",
                "[{\"urls\":[{\"text\":\"第一集\",\"url\":\"https://example.invalid/1.mp4\"}],\"startTime\":30}]");
        Intent request = started();
        // Builds the player from the request intent, as the system would after the start.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, request).setup().get();
        assertTrue(Page.until(() -> player.player.getCurrentTime() == 30));
        // The player opens in landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());

        View root = player.findViewById(R.id.player);
        withText(root, "全屏").performClick();
        withText(root, "全屏").performClick();
        // Two fullscreen clicks from the opening state leave the player in portrait, and a third
        // returns it to landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        withText(root, "全屏").performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());

        withText(root, "关闭").performClick();
        assertTrue(player.isFinishing());
        // Hands the player's result back to the page activity, which answers the call with the
        // position reached, 30.
        shadowOf(page.activity).receiveResult(request, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        assertEquals("S s{\"CurrentTime\":30}", page.answer(call));

        // The player ends with no result, as when the system closes it.
        String again = page.exec("AppHelper", "PlayVideo", "[{\"urls\":[]}]");
        shadowOf(page.activity).receiveResult(started(), Activity.RESULT_CANCELED, null);
        // A cancelled result with no data answers error 0.
        assertEquals("F n0", page.answer(again));
    }
}
