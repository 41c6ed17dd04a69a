/*
 * Stand-in for the Baidu Mobile Ads SDK (com.baidu.mobads), which no package registry serves.
 * No ad network is reached: with an app sid set an ad "loads" and its listener hears so,
 * without one it fails. Only the members this app calls.
 */
package com.baidu.mobads;

public class AdSettings {
    /** Keywords that steer which ads are chosen; no ads are chosen here. */
    public static void setKey(String[] keywords) {
    }
}
