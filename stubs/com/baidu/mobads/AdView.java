/*
 * Stand-in for the Baidu Mobile Ads SDK (com.baidu.mobads), which no package registry serves.
 * No ad network is reached: with an app sid set an ad "loads" and its listener hears so,
 * without one it fails. Only the members this app calls.
 */
package com.baidu.mobads;

import android.content.Context;
import android.view.View;

/** A banner: a plain bar that loads once it is on screen. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
        setBackgroundColor(0xffffe082);
        setMinimumHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }

    public static void setAppSid(Context context, String appSid) {
        BaiduManager.appSid = appSid;
    }

    public void setListener(final AdViewListener listener) {
        // A posted action runs once the view is attached to a window.
        post(new Runnable() {
            @Override
            public void run() {
                if (BaiduManager.hasAppSid()) {
                    listener.onAdReady(AdView.this);
                } else {
                    listener.onAdFailed("app sid not set");
                }
            }
        });
    }
}
