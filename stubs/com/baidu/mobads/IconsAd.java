/*
 * Stand-in for the Baidu Mobile Ads SDK (com.baidu.mobads), which no package registry serves.
 * No ad network is reached: with an app sid set an ad "loads" and its listener hears so,
 * without one it fails. Only the members this app calls.
 */
package com.baidu.mobads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** Icon ads: with an app sid, the first icon shown small at the bottom right of the page; else nothing. */
public class IconsAd {
    private final String appSid;
    private final int[] icons;

    public IconsAd(Context context, String appSid, int[] icons) {
        this.appSid = appSid;
        this.icons = icons;
    }

    public void loadAd(Activity activity) {
        if (appSid == null || appSid.isEmpty()) {
            Log.w("IconsAd", "app sid not set, no icon ad shown");
            return;
        }
        ImageView icon = new ImageView(activity);
        icon.setImageResource(icons[0]);
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(icon,
                new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.END));
    }
}
