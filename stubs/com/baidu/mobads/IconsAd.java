/*
 * Stand-in for the Baidu Mobile Ads SDK (com.baidu.mobads), which no package registry serves.
 * No ad network is reached: with an app sid set an ad "loads" and its listener hears so,
 * without one it fails. Only the members this app calls.
 */
package com.baidu.mobads;

import android.app.Activity;
import android.content.Context;

/** Icon ads: nothing to load without the ad network. */
public class IconsAd {
    public IconsAd(Context context, String appSid, int[] icons) {
    }

    public void loadAd(Activity activity) {
    }
}
