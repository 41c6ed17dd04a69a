/*
 * Stand-in for the Baidu Mobile Ads SDK (com.baidu.mobads), which no package registry serves.
 * No ad network is reached: with an app sid set an ad "loads" and its listener hears so,
 * without one it fails. Only the members this app calls.
 */
package com.baidu.mobads;

import android.content.Context;

public class BaiduManager {
    /** The app sid that every ad loads with (set through each ad's setAppSid). */
    static String appSid;

    public static void init(Context context) {
    }

    static boolean hasAppSid() {
        return appSid != null && !appSid.isEmpty();
    }
}
