/*
 * Launches MainActivity under Robolectric and checks the start: which url loads, the user agent,
 * the splash, the cache clear once per version and the offline alert.
 */
package com.norremex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startLoadsTheStartPageWithTheAppsUserAgentAndSplashUntilLoaded() {
        MainActivity main = Page.start();
        WebView webView = Page.webView(main);
        // With no APP_URL meta-data the bundled start page loads.
        assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getUserAgentString()
                .endsWith(" ehafoappclient/1.0 (app.note.hushi/1.0 Cordova/5.1.1)"));
        // The title bar stays hidden on the start page.
        assertEquals(View.GONE, main.findViewById(R.id.titlebar_root).getVisibility());
        // The first start of version 1.0 clears the web cache and records the version in the clear
        // preferences.
        assertTrue(shadowOf(webView).wasClearCacheCalled());
        assertEquals("1.0", main.getSharedPreferences("clear", Context.MODE_PRIVATE).getString("Version", ""));
        // The splash is the content view's second child and shows until the page loads.
        View splash = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(1);
        assertEquals(View.VISIBLE, splash.getVisibility());

        // Finishing the page load hides the splash.
        new Page(main);
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void startLoadsAppUrlAndClearsTheCacheOncePerVersion() {
        // The first start clears the cache and records the version; the second, of the same
        // version, must not clear it again.
        Page.start("APP_URL", "https://example.invalid/app/");
        MainActivity main = Page.start("APP_URL", "https://example.invalid/app/");
        // APP_URL replaces the bundled start page.
        assertEquals("https://example.invalid/app/", shadowOf(Page.webView(main)).getLastLoadedUrl());
        assertTrue(!shadowOf(Page.webView(main)).wasClearCacheCalled());
    }

    @Test
    public void offlineStartAlertsAndItsButtonFinishes() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the start behave as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = Page.start();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(">_<当前网络出现问题，请稍后重试！", shadowOf(alert).getMessage());
        assertEquals("警告", shadowOf(alert).getTitle());
        assertEquals("好", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // The positive button finishes the activity.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Page.until(main::isFinishing));
    }
}
