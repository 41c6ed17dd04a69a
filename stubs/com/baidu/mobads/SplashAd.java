/*
 * Stand-in for the Baidu Mobile Ads SDK (com.baidu.mobads), which no package registry serves.
 * No ad network is reached: with an app sid set an ad "loads" and its listener hears so,
 * without one it fails. Only the members this app calls.
 */
package com.baidu.mobads;

import android.content.Context;
import android.view.ViewGroup;

/** A splash ad in the given container: presents when the sid is set, else fails. */
public class SplashAd {
    public enum SplashType { REAL_TIME }

    public SplashAd(Context context, ViewGroup adContainer, final SplashAdListener listener,
                    String adPlaceId, boolean canClick, SplashType type) {
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                if (BaiduManager.hasAppSid()) {
                    listener.onAdPresent();
                } else {
                    listener.onAdFailed("app sid not set");
                }
            }
        });
    }

    public static void setAppSid(Context context, String appSid) {
        BaiduManager.appSid = appSid;
    }
}
