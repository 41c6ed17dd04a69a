/*
 * Stand-in for the Baidu Mobile Ads SDK (com.baidu.mobads), which no package registry serves.
 * No ad network is reached: with an app sid set an ad "loads" and its listener hears so,
 * without one it fails. Only the members this app calls.
 */
package com.baidu.mobads;

public interface SplashAdListener {
    void onAdDismissed();
    void onAdFailed(String reason);
    void onAdPresent();
    void onAdClick();
}
