/*
 * Stand-in for the Baidu Mobile Ads SDK (com.baidu.mobads), which no package registry serves.
 * No ad network is reached: with an app sid set an ad "loads" and its listener hears so,
 * without one it fails. Only the members this app calls.
 */
package com.baidu.mobads;

import org.json.JSONObject;

public interface AdViewListener {
    void onAdSwitch();
    void onAdShow(JSONObject info);
    void onAdReady(AdView adView);
    void onAdFailed(String reason);
    void onAdClick(JSONObject info);
    void onVideoStart();
    void onVideoFinish();
    void onVideoError();
    void onVideoClickClose();
    void onVideoClickAd();
    void onVideoClickReplay();
}
