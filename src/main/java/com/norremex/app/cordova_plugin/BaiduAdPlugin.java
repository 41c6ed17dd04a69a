/*
 * Exposes the BaiduAd manager to the web layer as a Cordova plugin. execute maps each action name
 * to a handler, and every handler returns at once after queuing its work. All handlers except
 * DisableAd post a single BaiduAd call for the host AppActivity to the UI thread and send no
 * reply. DisableAd runs on Cordova's thread pool instead, stores its choice as an isVIP flag in
 * the "clear" preferences file and answers success.
 */
package com.norremex.app.cordova_plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.norremex.app.AppActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class BaiduAdPlugin extends CordovaPlugin {
    private static final String TAG = "BaiduAdPlugin";

    /**
     * Set in initialize; every ad call targets this one activity's record in BaiduAd.
     */
    private AppActivity appActivity;
    private CordovaWebView appWebview;

    public BaiduAdPlugin() {
        Log.i(TAG, "创建插件实例");
    }

    @Override
    public void initialize(final CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        appWebview = webView;
        // Throws ClassCastException if the hosting activity is not an AppActivity.
        appActivity = (AppActivity) cordova.getActivity();
    }

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        boolean ret = false;
        switch (action) {
            case "DisableAd":
                pluginAPIDisableAd(args, callbackContext);
                ret =  true;
                break;
            case "CloseActivityAd":
                pluginAPICloseActivityAd(args, callbackContext);
                ret =  true;
                break;
            case "CloseAllAd":
                pluginAPICloseAllAd(args, callbackContext);
                ret =  true;
                break;
            case "ShowSplashAd":
                pluginAPIShowSplashAd(args, callbackContext);
                ret =  true;
                break;
            case "CloseSplashAd":
                pluginAPICloseSplashAd(args, callbackContext);
                ret =  true;
                break;
            case "ShowBannerAd":
                pluginAPIShowBannerAd(args, callbackContext);
                ret =  true;
                break;
            case "CloseBannerAd":
                pluginAPICloseBannerAd(args, callbackContext);
                ret =  true;
                break;
            case "ShowIconAd":
                pluginAPIShowIconAd(args, callbackContext);
                ret =  true;
                break;
            case "ShowInterstitialAd":
                pluginAPIShowInterstitialAd(args, callbackContext);
                ret =  true;
                break;
            case "CloseInterstitialAd":
                pluginAPICloseInterstitialAd(args, callbackContext);
                ret =  true;
                break;
        }

        return ret;
    }

    /**
     * Runs on the thread pool because it only writes preferences.
     */
    private boolean pluginAPIDisableAd(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        cordova.getThreadPool().submit(new Runnable() {
            public void run() {
                boolean disableAd = false;
                try {
                    // A missing or non-boolean first argument falls back to false, so the flag is
                    // cleared rather than the call failing.
                    disableAd = args.getBoolean(0);
                } catch (JSONException ex) {
                    disableAd = false;
                }
                SharedPreferences preferences = cordova.getActivity().getSharedPreferences("clear", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // Only the flag is written; ads already on screen are not closed here.
                editor.putBoolean("isVIP", disableAd);
                editor.apply();
                // apply() updates the in-memory preferences at once and writes to disk later, so
                // readers already see the new value when success() arrives.
                callbackContext.success();
            }
        });
        return true;
    }

    private boolean pluginAPICloseActivityAd(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        appActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Closes and forgets only this activity's ads.
                BaiduAd.closeAllAd(appActivity);
            }
        });
        return true;
    }

    private boolean pluginAPICloseAllAd(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        appActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Closes the ads of every activity registered in BaiduAd, not only this one.
                BaiduAd.closeAllAd();
            }
        });
        return true;
    }

    private boolean pluginAPIShowSplashAd(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        appActivity.runOnUiThread(new Runnable() {
            public void run() {
                int splashTimeout = 0;
                try {
                    // A missing or non-integer first argument falls back to
                    // BaiduAd.SplashAdTimeout: [] gives 5 seconds while that default is unchanged,
                    // and [3] gives a 3-second countdown.
                    splashTimeout = args.getInt(0);
                } catch (JSONException e1) {
                    splashTimeout = BaiduAd.SplashAdTimeout;
                }
                // Called on the UI thread because showSplashAd creates a Handler and a dialog.
                BaiduAd.showSplashAd(appActivity, splashTimeout);
            }
        });

        return true;
    }

    private boolean pluginAPICloseSplashAd(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        appActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Does nothing if no splash is registered for this activity.
                BaiduAd.closeSplashAd(appActivity);
            }
        });
        return true;
    }

    private boolean pluginAPIShowBannerAd(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        appActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Repeated calls add no second banner; BaiduAd returns the existing one.
                BaiduAd.showBannerAd(appActivity);
            }
        });
        return true;
    }

    private boolean pluginAPICloseBannerAd(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        appActivity.runOnUiThread(new Runnable() {
            public void run() {
                BaiduAd.closeBannerAd(appActivity);
            }
        });
        return true;
    }

    private boolean pluginAPIShowIconAd(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        appActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Each call creates another icon ad, since BaiduAd keeps no icon slot.
                BaiduAd.showIconAd(appActivity);
            }
        });
        return true;
    }

    private boolean pluginAPIShowInterstitialAd(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        appActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The interstitial appears later, from its onAdReady callback, not during this
                // call.
                BaiduAd.showInterstitialAd(appActivity);
            }
        });
        return true;
    }

    private boolean pluginAPICloseInterstitialAd(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        appActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Does nothing if this activity has no registered interstitial.
                BaiduAd.closeInterstitialAd(appActivity);
            }
        });
        return true;
    }
}
