package com.norremex.app;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here: MainActivity from its launcher intent with the
 * shipped manifest and resources; the page finishes loading; prints what the screen then holds.
 * Run it with the README's start command (it is not one of the tests).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        MainActivity main = Page.start();
        WebView webView = Page.webView(main);
        View splash = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(1);
        System.out.println("splash shown    : " + (splash.getVisibility() == View.VISIBLE));
        new Page(main);
        System.out.println("loaded URL      : " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("user agent      : " + webView.getSettings().getUserAgentString());
        System.out.println("title bar shown : " + (main.findViewById(R.id.titlebar_root).getVisibility() == View.VISIBLE));
        System.out.println("splash shown    : " + (splash.getVisibility() == View.VISIBLE));
    }
}
