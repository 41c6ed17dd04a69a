package com.norremex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.cordova.ExposedJsApi;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The page's part, done as cordova.js does it: the page loads, turns the bridge on, calls plugins
 * from a background thread (as the JavaBridge thread does) and polls for what comes back.
 */
class Page {
    static final String PKG = "app.note.hushi";

    final Activity activity;
    final WebView webView;
    private final ExposedJsApi bridge;
    private final int secret;
    private final List<String> messages = new ArrayList<>();
    private int calls = 0;

    static MainActivity start(String... settings) {
        return launch(settings).get();
    }

    /** Sets the package's meta-data (name, value, ...), then starts the app as the launcher does. */
    static ActivityController<MainActivity> launch(String... settings) {
        Bundle metaData = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(PKG).applicationInfo.metaData;
        for (int i = 0; i < settings.length; i += 2) {
            metaData.putString(settings[i], settings[i + 1]);
        }
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(PKG);
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    static WebView webView(Activity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(R.id.content_frame)).getChildAt(0);
    }

    /** Idles the main looper until the condition holds, for 10 s at most. */
    static boolean until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** The page in the activity's web view finishes loading and turns the bridge on. */
    Page(Activity activity) {
        this.activity = activity;
        webView = webView(activity);
        String url = shadowOf(webView).getLastLoadedUrl();
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        JsPromptResult result = new JsPromptResult(r -> { });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, url, "", "gap_init:0", result);
        secret = Integer.parseInt(result.getStringResult());
        bridge = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
    }

    /** Calls a plugin action as the page does; returns the call's callback id. */
    String exec(String service, String action, String args) {
        String id = service + (++calls);
        Thread thread = new Thread(() -> {
            try {
                receive(bridge.exec(secret, service, action, id, args));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        poll();
        return id;
    }

    private void poll() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            receive(bridge.retrieveJsMessages(secret, false));
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Splits cordova's "LENGTH MESSAGE..." encoding. */
    private synchronized void receive(String encoded) {
        int at = 0;
        while (encoded != null && at < encoded.length()) {
            int space = encoded.indexOf(' ', at);
            int end = space + 1 + Integer.parseInt(encoded.substring(at, space));
            messages.add(encoded.substring(space + 1, end));
            at = end;
        }
    }

    private synchronized String find(String start, String part) {
        for (String message : messages) {
            if (message.startsWith(start) && message.contains(part)) {
                return message;
            }
        }
        return null;
    }

    /** Waits for a message that starts with start and contains part; null if none comes. */
    private String await(String start, String part) {
        String[] found = new String[1];
        until(() -> {
            poll();
            return (found[0] = find(start, part)) != null;
        });
        return found[0];
    }

    /** Waits for the answer to a call: "S " + success message, or "F " + error message; null if none. */
    String answer(String id) {
        String found = await("", " " + id + " ");
        return found == null ? null : found.charAt(0) + found.substring(found.indexOf(id) + id.length());
    }

    /** Waits for JavaScript sent to the page that contains the text; null if none comes. */
    String js(String text) {
        return await("J", text);
    }

    /** JavaScript sent to the page so far that contains the text, without waiting. */
    String sent(String text) {
        poll();
        return find("J", text);
    }
}
