/*
 * Stand-in for the Baidu Mobile Ads SDK (com.baidu.mobads), which no package registry serves.
 * No ad network is reached: with an app sid set an ad "loads" and its listener hears so,
 * without one it fails. Only the members this app calls.
 */
package com.baidu.mobads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/** An interstitial: loads as the sid allows, is shown as a plain dialog; the user's closing it is its dismissal. */
public class InterstitialAd {
    private InterstitialAdListener listener;
    private Dialog dialog;
    private boolean destroyed = false;

    public InterstitialAd(Context context, String adPlaceId) {
    }

    public static void setAppSid(Context context, String appSid) {
        BaiduManager.appSid = appSid;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (BaiduManager.hasAppSid()) {
                    listener.onAdReady();
                } else {
                    listener.onAdFailed("app sid not set");
                }
            }
        });
    }

    public void showAd(Activity activity) {
        TextView content = new TextView(activity);
        content.setText("广告");
        content.setTextColor(0xff000000);
        content.setBackgroundColor(0xffffe082);
        dialog = new Dialog(activity);
        dialog.setContentView(content);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                destroy();
                listener.onAdDismissed();
            }
        });
        dialog.show();
        listener.onAdPresent();
    }

    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
